// Build step: copies Glide 3's classes into a class folder, renaming the old support-library fragment
// classes that they name (android/support/v4/app/...) to their androidx.fragment names, so that Glide
// runs beside androidx.fragment. Usage: java tools/RetargetGlide.java glide.jar outputDir
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RetargetGlide {
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    data = retarget(data);
                }
                Path out = Paths.get(args[1], e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /** Rewrites the class file's UTF-8 constants; every other constant and the rest are copied as they are. */
    static byte[] retarget(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt()); // magic
        out.writeInt(in.readInt()); // minor and major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1: // Utf8
                    out.writeUTF(in.readUTF().replace("android/support/v4/app/", "androidx/fragment/app/"));
                    continue;
                case 5: // Long
                case 6: // Double, both take two entries
                    i++;
                    size = 8;
                    break;
                case 15: // MethodHandle
                    size = 3;
                    break;
                case 7: case 8: case 16: case 19: case 20: // Class, String, MethodType, Module, Package
                    size = 2;
                    break;
                default: // Integer, Float, the member refs, NameAndType, Dynamic, InvokeDynamic
                    size = 4;
            }
            byte[] bytes = new byte[size];
            in.readFully(bytes);
            out.write(bytes);
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
