/*
 * Stand-in for the external command-line program opcBrowser, which browses and reads an OPC UA
 * server for OpcJPanel. No OPC UA server can be reached here, so this program serves a small tree
 * of nodes and values read from a file instead: the file named by the system property
 * opcbrowser.nodes (the launcher sets it to nodes.txt beside itself). Lines of that file:
 *   endpoint=<the endpoint (-P) it answers as>
 *   user=<user:pass that -u must give, if any>
 *   <path>|1               a folder, e.g. Objects.Plant
 *   <path>|2|<value>       a variable with its value, e.g. Objects.Plant.Motor|2|42
 * Command line as the real program: -p OPCUA -P endpoint [-u user:pass] [-t node] [-F cert]
 * [-K key] [-b]. With -b it lists the children of the node (the root without -t), otherwise it
 * reads the node's value.
 */
package opcbrowser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OpcBrowser {

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-b")) {
                opts.put("-b", "");
            } else if (args[i].startsWith("-") && i + 1 < args.length) {
                opts.put(args[i], args[++i]);
            }
        }
        String endpoint = null;
        String user = null;
        Map<String, String[]> nodes = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("opcbrowser.nodes", "nodes.txt")), StandardCharsets.UTF_8)) {
            if (line.startsWith("endpoint=")) {
                endpoint = line.substring(9).trim();
            } else if (line.startsWith("user=")) {
                user = line.substring(5).trim();
            } else if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|", 3);
                nodes.put(f[0], f);
            }
        }
        if (!"OPCUA".equals(opts.get("-p")) || endpoint == null || !endpoint.equals(opts.get("-P"))) {
            System.out.println("ERROR: Connect: cannot connect to '" + opts.get("-P") + "'");
            return;
        }
        if (user != null && !user.equals(opts.get("-u"))) {
            System.out.println("ERROR: Connect: user not accepted");
            return;
        }
        String node = opts.getOrDefault("-t", "");
        if (opts.containsKey("-b")) {
            if (!node.isEmpty() && !nodes.containsKey(node)) {
                System.out.println("ERROR: Browse: '" + node + "' not found");
                return;
            }
            List<String> children = new ArrayList<>();
            for (String[] f : nodes.values()) {
                String parent = f[0].contains(".") ? f[0].substring(0, f[0].lastIndexOf('.')) : "";
                if (parent.equals(node)) {
                    children.add(f[0] + " (ns=2;s=" + f[0] + ") " + f[1]);
                }
            }
            System.out.println("List of root node: (" + children.size() + ")");
            for (String child : children) {
                System.out.println(child);
            }
        } else {
            String[] f = nodes.get(node);
            if (f == null || !"2".equals(f[1])) {
                System.out.println("ERROR: Read: '" + node + "' is not a variable");
                return;
            }
            System.out.println("Readed tag: " + node + " = " + (f.length > 2 ? f[2] : ""));
            System.out.println("(read status READED)");
        }
    }
}
