package example;

import io.github.obvitix.narin.app.Narin;
import io.github.obvitix.narin.app.NarinApplication;

/**
 * Example app: serves the controllers
 * of this package on port 8080
 */
public class ExampleApplication extends NarinApplication {

    /**
     * Runs the application. Its controllers live in this same package.
     */
    public static void main(String[] args) {
        Narin.run(new ExampleApplication());
    }

}
