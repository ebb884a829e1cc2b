package callback;

/** A step the pay screens and dialogs run; type carries the chosen value (pay way, plan) to it. */
public abstract class ActionCallback implements Runnable {

    public int type;

    @Override
    public abstract void run();
}
