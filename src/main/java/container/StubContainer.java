package container;

/**
 * Base of the two unused live view stubs (app.widget.LiveViewStubA/B); it adds nothing.
 */
public class StubContainer {
}
