package unnamed;

/**
 * Stands in for Play services' Api.AnyClient (play-services-base, not served): the client an
 * ApiMethodImpl call runs against.
 */
public interface ApiClient {
}
