// Stand-in for Minecraft's ProblemReporter: receives (or drops) problems met while loading or saving data.
package net.minecraft.util;

/** Receives problems, each under a path of named children. */
public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public ProblemReporter forChild(PathElement child) {
            return this;
        }

        @Override
        public void report(Problem problem) {
        }
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    /** A problem with a description. */
    interface Problem {
        String description();
    }

    /** One step of a problem's path. */
    interface PathElement {
        String get();
    }

    /** A path step naming a field. */
    record FieldPathElement(String name) implements PathElement {
        @Override
        public String get() {
            return "." + name;
        }
    }
}
