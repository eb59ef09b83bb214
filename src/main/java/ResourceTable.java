/*
 * Parses a text resource into two parallel Vectors of keys and values. Each entry starts after a
 * '#'. Its key runs up to ':' or the end of the line, and its value runs to the next '#' with
 * newlines dropped. Keys are stored lowercased and trimmed, and get looks a key up
 * case-insensitively by its position in keys.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceTable {

  Vector keys = new Vector();
  Vector values = new Vector();

  /**
   * Instantiates a new resource table.
   * 
   * @param name the name
   */
  public ResourceTable(String name) {
    super();
    int value;
    String key = "", value2 = "";
    DataInputStream input = null;
    try {
      input = new DataInputStream(getClass().getResourceAsStream(name));
      value = input.read();
      while (value != -1) {
        key = "";
        value2 = "";

        while (value != -1 && value != '#') {
          value = input.read();
        }

        while ((value = input.read()) != -1 && value != ':'&& value!='\n'&& value!='#') {
          key +=(char) value;
        }
       
        if(key.trim().length()>0) {
          while ((value = input.read()) != -1 && value != '#') {
            if (value != '\n') {
              value2 += (char) value;
            }
          }
          keys.addElement(key.toLowerCase().trim());
          values.addElement(value2.trim());
        }
      }
    } catch (Exception ioe) {
      ioe.printStackTrace();
    } finally {
      try {
        input.close();
      } catch (Exception ioe) {
      }
    }
  }

  /**
   * Gets the string data.
   * 
   * @param key the key
   * @return the string data
   */
  public final String get(String key) {
    try {
      // A missing key gives index -1, so elementAt throws and null is returned. The lookup key is
      // lowercased but not trimmed.
      return (String) values.elementAt(keys.indexOf(key.toLowerCase()));
    } catch (Exception ioe) {
    }
    return null;
  }

}
