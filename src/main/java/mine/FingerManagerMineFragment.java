package mine;

/** The FingerManager flavour's tab: this build's page under its name. */
public class FingerManagerMineFragment extends MineFragment {
}
