package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * A command about one download prompt: the page that asked (its channel to the engine), the
 * download it asked about, and the command's state.
 */
public final class ProxyCommand implements CommandRunner.Callback {
    /**
     * The page that asked for the download.
     */
    public final PuffinPage channel;
    public final DownloadInfo request;
    /**
     * Stays 0 until setState is called.
     */
    public int state;

    public ProxyCommand(PuffinPage channel, DownloadInfo request) {
        this.channel = channel;
        this.request = request;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
