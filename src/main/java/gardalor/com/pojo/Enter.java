/*
 * Pairs a category name and gc_id with its list of ClassS children. The constructor takes gc_id
 * before name, the reverse of field order.
 */
package gardalor.com.pojo;

import java.util.List;

public class Enter {
	public String name;
	public String gc_id;
	public List<ClassS> list;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGc_id() {
		return gc_id;
	}
	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}
	public List<ClassS> getList() {
		return list;
	}
	public void setList(List<ClassS> list) {
		this.list = list;
	}
	/**
	 * Passing name first would silently swap the two strings, since both are String.
	 */
	public Enter(String gc_id,String name, List<ClassS> list) {
		super();
		this.name = name;
		this.gc_id = gc_id;
		this.list = list;
	}
	@Override
	public String toString() {
		return "Enter [name=" + name + ", gc_id=" + gc_id + ", list=" + list
				+ "]";
	}

}
