import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Rewrites a library built on the old support library to androidx (android.sh runs it on
 * caldroid): java -cp "jetifier jars" tools/Jetify.java in.aar out.aar
 */
public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        // The default config holds jetifier's built-in map from support-library names to androidx
        // names.
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        // Reads args[0] and writes args[1]; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
