package unnamed;

public final class CleanupAction implements Disposable {
  public final EntryRegistry.Owner owner;
  public final EntryRegistry.Entry entry;

  @Override
  public final void dispose() {
    owner.entries.remove(entry);
  }

  public CleanupAction(EntryRegistry.Owner owner, EntryRegistry.Entry entry) {
    this.owner = owner;
    this.entry = entry;
  }

}
