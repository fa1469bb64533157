// Stand-in of Bukkit's configuration sections: values and nested sections under dotted paths,
// with the root's defaults answering for paths that are not set.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

public class Section implements ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Section root;
	private final String path;
	//Kept on the root only
	protected Configuration defaults = null;

	public Section() {
		root = this;
		path = "";
	}

	private Section(Section root, String path) {
		this.root = root;
		this.path = path;
	}

	public Object get(String path) {
		Object value = own(path);
		if (value == null && root.defaults != null) {
			return root.defaults.get(full(path));
		}
		return value;
	}

	//The value set at path, without defaults
	protected Object own(String path) {
		Section holder = holder(path, false);
		return holder == null ? null : holder.values.get(key(path));
	}

	//The section that holds the last key of path; with create, missing sections on the way are made
	private Section holder(String path, boolean create) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return this;
		}
		Object child = values.get(path.substring(0, dot));
		if (!(child instanceof Section)) {
			if (!create) {
				return null;
			}
			child = createSection(path.substring(0, dot), Collections.emptyMap());
		}
		return ((Section) child).holder(path.substring(dot + 1), create);
	}

	private static String key(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	private String full(String path) {
		return this.path.isEmpty() ? path : this.path + "." + path;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public void set(String path, Object value) {
		Section holder = holder(path, value != null);
		if (holder == null) {
			return;
		}
		if (value == null) {
			holder.values.remove(key(path));
		}else{
			holder.values.put(key(path), value);
		}
	}

	//Where only the defaults hold a section, an empty one is made here
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = own(path);
		if (value == null && root.defaults != null && root.defaults.getConfigurationSection(full(path)) != null) {
			return createSection(path, Collections.emptyMap());
		}
		return value instanceof Section ? (Section) value : null;
	}

	public ConfigurationSection createSection(String path, Map<?, ?> map) {
		Section section = new Section(root, full(path));
		section.fill(map);
		set(path, section);
		return section;
	}

	//Sets each entry of the map, nested maps as sections
	protected void fill(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (entry.getValue() instanceof Map) {
				createSection(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
			}else{
				set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
			if (deep && entry.getValue() instanceof Section) {
				for (Map.Entry<String, Object> child : ((Section) entry.getValue()).getValues(true).entrySet()) {
					result.put(entry.getKey() + "." + child.getKey(), child.getValue());
				}
			}
		}
		return result;
	}

	//Plain nested maps, for YAML
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof Section ? ((Section) value).toMap() : value);
		}
		return map;
	}
}
