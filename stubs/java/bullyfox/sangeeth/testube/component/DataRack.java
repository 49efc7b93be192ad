// Stand-in for the testube library's DataRack (stubs/): one field of a POST.
package bullyfox.sangeeth.testube.component;

public class DataRack {
    public final String name, value;

    public DataRack(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
