/*
 * Gathers signs that the running process is traced, hooked or instrumented, by reading /proc
 * files, probing loopback ports, running shell commands and checking environment variables,
 * loadable classes and system properties. isInstrumented is the only public entry. It runs every
 * private check in a fixed order and appends one fixed reason string to the caller's JSArray for
 * each hit. The checks that read files or run commands catch their I/O exceptions and report
 * false, so an unreadable file or a missing command counts as nothing found. The only field is the
 * constant class-name list.
 */
package com.alsavex.capacitordevicesecurity;

import android.content.Context;

import com.getcapacitor.JSArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DynamicInstrumentationChecks {
        /**
         * Fully qualified names tried by checkForInstrumentationClasses, where one name that
         * resolves is enough for a hit; entries without a package, such as "frida", are looked up
         * exactly as written.
         */
        private static final String[] INSTRUMENTATION_CLASSES = new String[]{
            "com.saurik.substrate.MS",
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XC_MethodHook",
            "de.robv.android.xposed.XposedHelpers",
            "frida",
            "com.saurik.substrate.MS$Hook",
            "com.saurik.substrate.SubstrateBridge",
            "com.github.underscore.lodash",
            "com.objection.runtime",
            "com.frida.agent",
            "com.lsposed.lspd.LSPosed",
            "com.lsposed.lspd.XposedBridge",
            "com.lsposed.lspd.HookBridge",
            "com.saurik.substrate.Substrate",
            "com.devadvance.rootcloak.Rootcloak",
            "io.virtualapp.XposedHelpers",
            "com.topjohnwu.magisk.MagiXposed"
        };

        /**
         * Returns true if any check other than the SELinux one hits. arr is changed in place and
         * may already hold root reasons, so new entries go after them. Every check runs even after
         * found is true, so all reasons are collected. Example: a traced process with a listener
         * on one port yields "beingTraced" followed by "fridaOpenPortDetected".
         */
        public boolean isInstrumented(Context context, JSArray arr) {
            boolean found = false;
            if (isBeingTraced()) {
                found = true;
                arr.put("beingTraced");
            }
            if (checkForFridaOpenPorts()) {
                found = true;
                arr.put("fridaOpenPortDetected");
            }
            if (checkForFridaPorts()) {
                found = true;
                arr.put("fridaNetstatPortDetected");
            }
            if (checkForFridaServer()) {
                found = true;
                arr.put("fridaServerRunning");
            }
            if (checkForHookingEnvVars()) {
                found = true;
                arr.put("hookingEnvVarsDetected");
            }
            if (checkForInstrumentationClasses()) {
                found = true;
                arr.put("instrumentationClassesLoaded");
            }
            if (checkProcNetTcpForFridaPorts()) {
                found = true;
                arr.put("fridaPortInProcNet");
            }
            // Reported as a reason only; does not mark the device as instrumented
            if (isSELinuxPermissive()) {
                arr.put("selinuxPermissive");
            }
            if (detectHookingByStackTrace()) {
                found = true;
                arr.put("hookingStackTraceDetected");
            }
            if (checkForSuspiciousLibraries()) {
                found = true;
                arr.put("suspiciousLibrariesLoaded");
            }
            if (checkForSuspiciousPaths()) {
                found = true;
                arr.put("suspiciousPathsFound");
            }
            if (checkXposedViaSystemProps()) {
                found = true;
                arr.put("xposedOrFridaPropsDetected");
            }
            return found;
        }

        private boolean checkForFridaOpenPorts() {
            int[] ports = {27042, 27043};
            for (int port : ports) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                    return true;
                } catch (Exception ignored) {
                }
            }
            return false;
        }

        private boolean checkForFridaPorts() {
            // Runs netstat -an and then ss -lnt. A plain substring match on either port number
            // anywhere in a line is a hit, and the first hit ends the scan.
            String[][] commands = {{"netstat", "-an"}, {"ss", "-lnt"}};
            for (String[] cmdArr : commands) {
                try {
                    Process process = Runtime.getRuntime().exec(cmdArr);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (line.contains("27042") || line.contains("27043")) return true;
                        }
                    } finally {
                        // Destroying the child process in finally also covers the early return on
                        // a hit.
                        process.destroy();
                    }
                } catch (IOException ignored) {
                }
            }
            return false;
        }

        /**
         * Tries three ps argument forms in turn and lowercases each line before testing for
         * "frida" or "gadget". Only when none of them matches does it fall back to the /proc scan.
         */
        private boolean checkForFridaServer() {
            String[][] cmds = {
                    {"ps", "-A"},
                    {"ps", "-ef"},
                    {"ps", "aux"}
            };
            for (String[] cmdArr : cmds) {
                try {
                    Process process = Runtime.getRuntime().exec(cmdArr);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            line = line.toLowerCase();
                            if (line.contains("frida") || line.contains("gadget")) return true;
                        }
                    } finally {
                        process.destroy();
                    }
                } catch (Exception ignored) {
                }
            }
            return checkForFridaServerInProc();
        }

        /**
         * Reads the cmdline of every numeric /proc entry, one for each visible process id.
         * Arguments in cmdline are separated by NUL bytes, not newlines, so readLine returns the
         * whole command line and the substring test covers every argument. A process that exits
         * during the scan, or can't be read, throws IOException and is skipped.
         */
        private boolean checkForFridaServerInProc() {
            File procDir = new File("/proc");
            File[] procFiles = procDir.listFiles((dir, name) -> name.matches("\\d+"));
            // listFiles returns null when /proc can't be listed, and that counts as no match.
            if (procFiles == null) return false;

            for (File pidDir : procFiles) {
                File cmdlineFile = new File(pidDir, "cmdline");
                try (BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile))) {
                    String line = reader.readLine();
                    if (line != null && (line.contains("frida-server") || line.contains("gadget"))) {
                        return true;
                    }
                } catch (IOException ignored) {}
            }
            return false;
        }


        /**
         * Any listed variable set to a non-empty value is a hit, and an empty value counts as
         * unset. LD_PRELOAD and LD_LIBRARY_PATH are on the list, so either one being set is
         * enough.
         */
        private boolean checkForHookingEnvVars() {
            String[] vars = {
                    "FRIDA_PARENT_PID", "FRIDA_DAEMON", "FRIDA_CHILD_PID",
                    "XPOSED_VERSION", "MAGISK_VER", "GADGET_LOG", "ZYGISK_VERSION",
                    "LSPOSED_VERSION", "XPOSED_DISABLE", "XPOSED_PROP",
                    "LD_PRELOAD", "LD_LIBRARY_PATH"
            };
            for (String var : vars) {
                String value = System.getenv(var);
                if (value != null && !value.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        private boolean checkForInstrumentationClasses() {
            for (String className : INSTRUMENTATION_CLASSES) {
                try {
                    // With false as the initialize flag, the class is loaded without running its
                    // static initializer. Only classes reachable through this class's own loader
                    // can be found.
                    Class.forName(className, false, getClass().getClassLoader());
                    return true;
                } catch (ClassNotFoundException ignored) {
                }
            }
            return false;
        }

        /**
         * Scans /proc/self/maps, this process's memory mappings, one lowercased line at a time,
         * address and path included. The first line containing any keyword returns true, and any
         * exception, such as an unreadable file, gives false.
         */
        private boolean checkForSuspiciousLibraries() {
            String[] suspiciousLibs = {
                    "frida", "gum", "agent", "gadget", "substrate", "xposed",
                    "magisk", "objection", "zygisk", "luckypatcher", "sandhook", "lsposed"
            };
            try {
                try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.toLowerCase();
                        for (String lib : suspiciousLibs) {
                            if (line.contains(lib)) return true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        /**
         * Only existence is tested, so a file or a directory at any listed path counts. A path the
         * app can't stat makes exists() return false.
         */
        private boolean checkForSuspiciousPaths() {
            File[] suspiciousFiles = {
                    new File("/data/local/tmp/frida-server"),
                    new File("/tmp/frida-server"),
                    new File("/data/local/tmp/gadget.so"),
                    new File("/data/local/tmp/frida-gadget.so"),
                    new File("/data/adb/lspd"),
                    new File("/data/adb/magisk"),
                    new File("/data/adb/zygisk")
            };
            for (File f : suspiciousFiles) {
                if (f.exists()) return true;
            }
            return false;
        }

        /**
         * Parses the kernel TCP socket tables for IPv4 and IPv6. The header line starts with "sl"
         * and is skipped. Column two is the local address in hex, as address:port. The state
         * column is never read, so every socket state counts.
         */
        private boolean checkProcNetTcpForFridaPorts() {
            String[] files = {"/proc/net/tcp", "/proc/net/tcp6"};
            int[] targetPorts = {27042, 27043};
            for (String file : files) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().startsWith("sl")) continue;
                        String[] parts = line.trim().split("\\s+");
                        if (parts.length < 2) continue;
                        String[] local = parts[1].split(":");
                        if (local.length < 2) continue;
                        // The port is hex. Example: "0100007F:69A2" splits into "0100007F" and
                        // "69A2", and 0x69A2 is 27042, which is a hit.
                        int port = Integer.parseInt(local[1], 16);
                        for (int fridaPort : targetPorts) {
                            if (port == fridaPort) return true;
                        }
                    }
                } catch (IOException ignored) {
                }
            }
            return false;
        }

        /**
         * getprop with no arguments prints every system property on its own line. Each line is
         * lowercased, so a keyword in either the name or the value counts.
         */
        private boolean checkXposedViaSystemProps() {
            try {
                Process process = Runtime.getRuntime().exec("getprop");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.toLowerCase();
                        if (line.contains("xposed") || line.contains("vxp") || line.contains("frida") || line.contains("zygisk") || line.contains("magisk")) {
                            return true;
                        }
                    }
                } finally {
                    process.destroy();
                }
            } catch (IOException ignored) {
            }
            return false;
        }

        /**
         * Throws and at once catches an exception only to capture the current call stack. For each
         * frame, the class name, method name and file name are joined and lowercased before the
         * keyword test. A null file name joins in as the text "null".
         */
        private boolean detectHookingByStackTrace() {
            String[] keywords = {
                    "frida", "xposed", "substrate", "objection", "magisk",
                    "gadget", "luckypatcher", "sandhook", "fridaagent", "xposedbridge", "lsposed"
            };
            try {
                throw new Exception("Detect hooking");
            } catch (Exception e) {
                for (StackTraceElement element : e.getStackTrace()) {
                    String combined = (element.getClassName() + element.getMethodName() + element.getFileName()).toLowerCase();
                    for (String keyword : keywords) {
                        if (combined.contains(keyword)) return true;
                    }
                }
            }
            return false;
        }

        /**
         * In /proc/self/status, the TracerPid line holds the pid of whatever traces this process,
         * or 0 when nothing does. Example: "TracerPid:\t1234" splits at ':' into "\t1234", which
         * trims to 1234 and gives true. With no such line the result is false.
         */
        private boolean isBeingTraced() {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("TracerPid:")) {
                        return Integer.parseInt(line.split(":")[1].trim()) != 0;
                    }
                }
            } catch (IOException ignored) {
            }
            return false;
        }

        /**
         * A first getenforce line of "Permissive", in any letter case, means permissive; any other
         * output, or none, returns false without reading the file. Only when exec itself throws
         * does it read /sys/fs/selinux/enforce, where "0" means permissive.
         */
        private boolean isSELinuxPermissive() {
            try {
                Process process = Runtime.getRuntime().exec("getenforce");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String result = reader.readLine();
                    return result != null && result.equalsIgnoreCase("Permissive");
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                try (BufferedReader reader = new BufferedReader(new FileReader("/sys/fs/selinux/enforce"))) {
                    return "0".equals(reader.readLine());
                } catch (IOException ignored) {}
            }
            return false;
        }
    }
