package mine;

/** The Xiaolu flavour's tab: this build's page under its name. */
public class XiaoluMineFragment extends MineFragment {
}
