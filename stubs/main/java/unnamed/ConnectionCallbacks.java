package unnamed;

/**
 * Stands in for Play services' connection callbacks (R8-renamed, in play-services-base, not served)
 * as Api.AbstractClientBuilder.buildClient takes them: only the type of that parameter.
 */
public interface ConnectionCallbacks {
}
