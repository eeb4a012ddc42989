package unnamed;

abstract public class Presenter<R extends Presentable> {
  /**
   * An action with no arguments and no result, declared inside Presenter.
   */
  public interface Action {
    public void execute();
  }
}
