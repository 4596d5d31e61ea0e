// Build step at Maven's process-classes phase, doing what Hilt's Gradle plugin does: each class
// annotated @AndroidEntryPoint or @HiltAndroidApp gets its generated Hilt_<Name> as superclass, and
// its calls on the old superclass (constructors, super.x()) go to Hilt_<Name>.
// Run: java -cp <asm jar> HiltTransform.java <classes dir>
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Rewrites compiled classes in place under the directory given as the only argument, so each
 * generated Hilt_ class must already be compiled into that same directory.
 */
public class HiltTransform {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]);
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            // Every path is collected before any file is rewritten, so the walk's stream is closed
            // before the first write.
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            String name = reader.getClassName();
            int slash = name.lastIndexOf('/') + 1;
            // The generated name keeps the package and flattens nesting, e.g. com/a/Main$Inner
            // becomes com/a/Hilt_Main_Inner.
            String hilt = name.substring(0, slash) + "Hilt_" + name.substring(slash).replace('$', '_');
            String parent = reader.getSuperName();
            // A class whose superclass is already its Hilt_ class is skipped, so running the step
            // a second time changes nothing.
            if (parent.equals(hilt) || !isEntryPoint(reader) || !Files.exists(root.resolve(hilt + ".class"))) continue;
            // With flags 0, ASM recomputes neither max stack nor frames; only the superclass and
            // call owners change, so the values read from the file stay valid.
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public void visit(int version, int access, String n, String signature, String superName, String[] interfaces) {
                    // The generic signature is passed as null, so the rewritten class carries
                    // none.
                    super.visit(version, access, n, null, hilt, interfaces);
                }

                @Override
                public MethodVisitor visitMethod(int access, String n, String desc, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, n, desc, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String m, String d, boolean itf) {
                            // Only INVOKESPECIAL calls owned by the old superclass move, which
                            // covers its constructors and super calls; private calls on the class
                            // itself keep their owner.
                            boolean toParent = opcode == Opcodes.INVOKESPECIAL && owner.equals(parent);
                            super.visitMethodInsn(opcode, toParent ? hilt : owner, m, d, itf);
                        }
                    };
                }
            }, 0);
            Files.write(file, writer.toByteArray());
            System.out.println("Hilt superclass: " + name + " -> " + hilt);
        }
    }

    private static boolean isEntryPoint(ClassReader reader) {
        boolean[] found = {false};
        // SKIP_CODE reads no method bodies, and with no delegate, method and field annotations are
        // never visited, so only class annotations count; visible is ignored, so either retention
        // matches.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                found[0] |= desc.equals("Ldagger/hilt/android/AndroidEntryPoint;")
                        || desc.equals("Ldagger/hilt/android/HiltAndroidApp;");
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }
}
