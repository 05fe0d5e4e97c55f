package unnamed;

/** The recycle_bin table; nothing here reads or writes it yet. */
public interface RecycleBinDao {
}
