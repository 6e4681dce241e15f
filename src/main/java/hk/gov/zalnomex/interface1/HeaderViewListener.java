package hk.gov.zalnomex.interface1;

/**
 * Callback contract of seven parameterless actions, each defined by its implementers.
 */
public interface HeaderViewListener {
	void returnToMainMenu();
    void returnPrevious();
    void refresh();
    void accController();
    void headerManager();
    void filter();
    void save();
}
