package app.marker;

/** A held ticket: DispatchTask kind 10 runs its body, then releases the ticket. */
public interface MarkerEntry {
    void release();
}
