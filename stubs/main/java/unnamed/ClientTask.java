package unnamed;

/**
 * Stands in for BaseGmsClient's post-connection task (R8-renamed) as GmsServiceConnection posts it
 * with message 7: the client whose service just connected and the status code (0 for success) the
 * handler reports for it.
 */
public final class ClientTask {
    public final BaseClient client;
    public final int statusCode;

    public ClientTask(BaseClient client, int statusCode) {
        this.client = client;
        this.statusCode = statusCode;
    }
}
