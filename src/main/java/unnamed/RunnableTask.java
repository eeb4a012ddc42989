/*
 * Runnable that acts on a ProxyCommand. Kind 0 sets its state to 2, and any other kind sends
 * "CANCEL" for the command's request id over its channel.
 */
package unnamed;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final CommandRunner.Callback target;


    /**
     * run casts target to ProxyCommand, so only a ProxyCommand may be passed here.
     */
    public RunnableTask(CommandRunner.Callback target, int kind) {
        this.kind = kind;

        this.target = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                ((ProxyCommand) target).setState(2);
                break;
            }
            default : {
                ProxyCommand command = (ProxyCommand) target;
                command.channel.rdp(command.request.id, "CANCEL");
                break;
            }
        }
    }
}
