import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Run by the build: writes each DIR/<locale>.txt (one string a line, string i is getString(14 + i))
 * as PREFIX.<locale> in the layout GameCanvas.getString reads.
 */
public class TextFiles {
  public static void main(String[] args) throws IOException {
    new File(args[1]).getParentFile().mkdirs();
    for (File file : new File(args[0]).listFiles()) {
      List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
      ByteArrayOutputStream table = new ByteArrayOutputStream();
      ByteArrayOutputStream strings = new ByteArrayOutputStream();
      DataOutputStream tableOut = new DataOutputStream(table);
      DataOutputStream stringsOut = new DataOutputStream(strings);
      for (int i = 0; i < lines.size(); ++i) {
        // Each offset counts from just after itself to the two bytes getString skips.
        tableOut.writeInt((lines.size() - i - 1) * 4 + strings.size());
        stringsOut.writeShort(0);
        stringsOut.writeUTF(lines.get(i));
      }
      String locale = file.getName().replace(".txt", "");
      DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1] + "." + locale));
      out.writeInt(table.size() + strings.size());
      table.writeTo(out);
      strings.writeTo(out);
      out.close();
    }
  }
}
