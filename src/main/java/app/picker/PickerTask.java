/*
 * Runnable that, when run, passes its owner Picker and the argument 0 to Picker.access$800.
 */
package app.picker;

final class PickerTask implements Runnable {
    private final Picker owner;

    PickerTask(Picker owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Picker.access$800(this.owner, 0);
    }
}
