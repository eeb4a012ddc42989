package unnamed;

/**
 * Stands in for Play services' connection-failed listener (R8-renamed, in play-services-base, not
 * served) as Api.AbstractClientBuilder.buildClient takes it: only the type of that parameter.
 */
public interface ConnectionFailedListener {
}
