// Stand-in for Minecraft's ProblemReporter: collects (or drops) problems met while loading or saving data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /** A path step naming a list element. */
    record IndexedFieldPathElement(String name, int index) implements PathElement {
        @Override
        public String get() {
            return "." + name + "[" + index + "]";
        }
    }

    /** A path step with a plain label. */
    record RootFieldPathElement(String name) implements PathElement {
        @Override
        public String get() {
            return name;
        }
    }

    /** Keeps every problem with its path, for reading back. */
    class Collector implements ProblemReporter {
        private final String path;
        private final List<String> problems;

        public Collector() {
            this("", new ArrayList<>());
        }

        private Collector(String path, List<String> problems) {
            this.path = path;
            this.problems = problems;
        }

        @Override
        public ProblemReporter forChild(PathElement child) {
            return new Collector(path + child.get(), problems);
        }

        @Override
        public void report(Problem problem) {
            problems.add((path.isEmpty() ? "" : path + ": ") + problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        public List<String> problems() {
            return Collections.unmodifiableList(problems);
        }

        public String getReport() {
            return String.join("\n", problems);
        }
    }

    /** A collector that logs what it collected when closed. */
    class ScopedCollector extends Collector implements AutoCloseable {
        private final org.slf4j.Logger logger;

        public ScopedCollector(org.slf4j.Logger logger) {
            this.logger = logger;
        }

        public ScopedCollector(PathElement root, org.slf4j.Logger logger) {
            this.logger = logger;
        }

        @Override
        public void close() {
            if (!isEmpty()) {
                logger.warn("Problems:\n{}", getReport());
            }
        }
    }
}
