import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The layout half of data binding, which the Android Gradle plugin runs before aapt: strips the
 * binding expressions from the built res (src/main/res less build/not-built.txt) into target/databinding/res (which aapt then takes), writes the
 * layout-info files that kapt's ProcessDataBinding reads, and generates the *Binding base classes into
 * target/generated-sources/databinding. Run as: java -cp <databinding-compiler-common> DataBinding.java ROOT
 */
public class DataBinding {
    public static void main(String[] args) throws Exception {
        File root = new File(args[0]).getAbsoluteFile();
        File target = new File(root, "target/databinding");
        File out = new File(root, "target/generated-sources/databinding");
        File info = new File(target, "layout-info");
        File logs = new File(target, "logs");
        for (File dir : List.of(info, logs, new File(target, "class-log"), out)) dir.mkdirs();
        JavaFileWriter writer = new JavaFileWriter() {
            @Override
            public void writeToFile(String canonicalName, String contents) {
                File file = new File(out, canonicalName.replace('.', '/') + ".java");
                file.getParentFile().mkdirs();
                try {
                    Files.writeString(file.toPath(), contents);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void deleteFile(String canonicalName) {
                new File(out, canonicalName.replace('.', '/') + ".java").delete();
            }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor("net.melsara", writer, f -> f, true);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false,
                new File(root, "target/res-built"), new File(target, "res")), true, true);
        processor.writeLayoutInfoFiles(info);
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(List.of(), List.of(), info,
                List.of(new File(root, "target/aar/main")), new File(target, "class-log"), logs,
                "net.melsara", false, null, true, true, true)), null).generateAll(writer);
        // The Gradle plugin's trigger: kapt runs ProcessDataBinding only when a class carries this annotation.
        writer.writeToFile("net.melsara.DataBindingTriggerClass", "package net.melsara;\n\n"
                + "@androidx.databinding.BindingBuildInfo\npublic class DataBindingTriggerClass {\n}\n");
    }
}
