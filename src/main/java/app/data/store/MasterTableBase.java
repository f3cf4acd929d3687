package app.data.store;

/**
 * Common base of the master table data helpers.
 */
public class MasterTableBase {
}
