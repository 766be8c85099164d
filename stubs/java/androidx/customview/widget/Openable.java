// Stand-in for androidx.customview:customview 1.1.0's Openable. The build resolves customview
// 1.0.0, which lacks it, while drawerlayout 1.1.1 (reached from AppCompatActivity) implements it,
// so javac cannot compile any AppCompatActivity subclass. Delete this file once the pom pins
// customview 1.1.0.
package androidx.customview.widget;

public interface Openable {
    boolean isOpen();

    void open();

    void close();
}
