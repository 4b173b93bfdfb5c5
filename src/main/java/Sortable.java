/**
 * Gives objects a short key by which they can be ordered.
 */
public interface Sortable{
	public abstract short getSortValue();
}
