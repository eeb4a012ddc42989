package unnamed;

/**
 * What hosts a page's tabs (the activity's TabStackController).
 */
public interface BrowserHost {
}
