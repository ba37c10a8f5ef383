package signin;

/**
 * A host activity that hands its presenter to the fragments it shows ({@code presenter} to Kotlin callers); a Java
 * getter, so that a screen's own {@code getPresenter()} hands it on.
 */
public interface PresenterProvider {
    Object getPresenter();
}
