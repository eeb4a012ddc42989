package unnamed;

/**
 * Declares no members. All behavior comes from ErrorDialogBase.
 */
public final class GooglePlayErrorDialog extends ErrorDialogBase {
}
