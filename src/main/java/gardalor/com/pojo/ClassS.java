package gardalor.com.pojo;

/**
 * One category (or one area of an address): its id and name.
 */
public class ClassS {
	public String gc_id;
	public String gc_name;

	public ClassS(String gc_id, String gc_name) {
		super();
		this.gc_id = gc_id;
		this.gc_name = gc_name;
	}
	public String getGc_id() {
		return gc_id;
	}
	public String getGc_name() {
		return gc_name;
	}
}
