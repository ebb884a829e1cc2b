package engine;

/** The picker's thumbnail loader; the platform picker draws its own, so it has nothing to do here. */
public class PickerImageEngine {
}
