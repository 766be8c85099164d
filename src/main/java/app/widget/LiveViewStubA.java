/*
 * Empty final subclass of StubContainer that adds no members or behaviour.
 */
package app.widget;

import container.StubContainer;

public final class LiveViewStubA extends StubContainer {

}
