package unnamed;

/**
 * Stands in for Play services' ClientSettings (R8-renamed, in play-services-base, not served) as
 * Api.AbstractClientBuilder.buildClient takes it: only the type of that parameter.
 */
public class ClientSettings {
}
