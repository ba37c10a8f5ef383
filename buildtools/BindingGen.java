// Run by AarPrep (java BindingGen.java key=value ...) before aapt, as the Android build's view/data binding step:
// for every layout in resDir/layout*/ it writes into genDir, package bindingPackage,
//  - plain layouts: a view binding <Name>Binding implementing androidx.viewbinding.ViewBinding;
//  - layouts whose root is <layout> (data binding): an abstract ViewDataBinding subclass <Name>Binding (or the name
//    in <data class="..">) with the view fields and the <variable>s, and <Name>BindingImpl, which applies the plain
//    @{} expressions in executeBindings(); the processed layout (no <layout>/<data> wrapper, no @{} attributes,
//    binding tags added) goes to genResDir/layout*/, which aapt reads before resDir;
//  - for data binding also <appPackage>.BR and androidx.databinding.{DataBindingComponent, DataBinderMapperImpl}
//    (the latter adds the app's mapper, <appPackage>.DataBinderMapperImpl), as the data binding compiler generates them.
// Fields are the views with android:id="@+id/x" (camelCase of x); a view missing from some layout-*/ variant is
// @Nullable and optional; a view whose tag differs between variants is typed View. The Impl follows layout/ (or the
// first variant). Expressions: variables and property chains (a.b -> a.getB(), a.isB -> a.isB()), method calls,
// literals, operators, `strings`, @string/@color/@dimen/@drawable/@bool/@integer resources, <import>ed classes,
// and for onXxx: a one-argument listener lambda "() -> x.y()"/"(v) -> .." or a method reference (setOnXxxListener);
// a statement runs only when its variables are set. Attribute "ns:name" becomes setName(..) (src/srcCompat:
// setImageDrawable). Other lambdas are skipped with a warning.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class BindingGen {
    static final String ANDROID = "http://schemas.android.com/apk/res/android", TOOLS = "http://schemas.android.com/tools";
    static Map<String, String> opt = new HashMap<>();
    static String pkg, appPkg;

    static class ViewEntry { String field, id, type, include, tag; int idx = -1; boolean required = true; Map<String, String> exprs = new LinkedHashMap<>(); }
    static class Conf { String folder; Document doc; Element root; boolean merge; List<ViewEntry> views = new ArrayList<>(); List<ViewEntry> bound = new ArrayList<>(); }
    static class LayoutEntry { String name, cls; boolean data; List<Conf> confs = new ArrayList<>(); Element dataEl; }

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        pkg = opt.get("bindingPackage"); appPkg = opt.get("appPackage");
        Path res = Paths.get(opt.get("resDir")), gen = Paths.get(opt.get("genDir")), genRes = Paths.get(opt.get("genResDir"));
        if (Files.exists(gen)) try (Stream<Path> s = Files.walk(gen)) {   // the files of the previous run, by their first line
            for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()))
                if (Files.readString(p).startsWith(HEAD)) Files.delete(p);
        }
        if (Files.exists(genRes)) try (Stream<Path> s = Files.walk(genRes)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        Map<String, LayoutEntry> layouts = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res, 2)) {
            files = s.filter(p -> p.getParent().getFileName().toString().matches("layout(-.*)?") && p.toString().endsWith(".xml"))
                    .sorted(Comparator.comparing(p -> (p.getParent().getFileName().toString().equals("layout") ? "0" : "1") + p))
                    .collect(Collectors.toList());
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); f.setNamespaceAware(true);
        for (Path p : files) {
            Conf c = new Conf();
            c.folder = p.getParent().getFileName().toString();
            c.doc = f.newDocumentBuilder().parse(p.toFile());
            Element top = c.doc.getDocumentElement();
            if ("true".equals(top.getAttributeNS(TOOLS, "viewBindingIgnore"))) continue;
            String name = p.getFileName().toString().replaceFirst("\\.xml$", "");
            LayoutEntry l = layouts.computeIfAbsent(name, k -> new LayoutEntry());
            l.name = name; l.data = top.getTagName().equals("layout");
            if (l.data) {
                for (Element e : children(top)) if (e.getTagName().equals("data")) { if (l.dataEl == null) l.dataEl = e; } else c.root = e;
            } else c.root = top;
            c.merge = c.root.getTagName().equals("merge");
            collect(c, c.root, l.data);
            l.confs.add(c);
        }
        Set<String> vars = new TreeSet<>();
        for (LayoutEntry l : layouts.values()) {
            String cls = l.dataEl != null && !l.dataEl.getAttribute("class").isEmpty() ? l.dataEl.getAttribute("class") : camel(l.name, true) + "Binding";
            String bpkg = cls.startsWith(".") ? appPkg : cls.contains(".") ? cls.substring(0, cls.lastIndexOf('.')) : pkg;
            l.cls = cls.substring(cls.lastIndexOf('.') + 1);
            if (!l.data) { write(gen, bpkg, l.cls, viewBinding(l, bpkg)); continue; }
            for (Conf c : l.confs) processLayout(l, c, genRes);
            if (l.dataEl != null) for (Element v : children(l.dataEl)) if (v.getTagName().equals("variable")) vars.add(v.getAttribute("name"));
            write(gen, bpkg, l.cls, dataBinding(l, bpkg));
            write(gen, bpkg, l.cls + "Impl", dataBindingImpl(l, bpkg));
        }
        if (layouts.values().stream().anyMatch(l -> l.data)) {
            StringBuilder br = new StringBuilder(head(appPkg) + "public class BR {\n  public static final int _all = 0;\n");
            int i = 1; for (String v : vars) br.append("  public static final int ").append(v).append(" = ").append(i++).append(";\n");
            write(gen, appPkg, "BR", br.append("}\n").toString());
            write(gen, "androidx.databinding", "DataBindingComponent", head("androidx.databinding") + "public interface DataBindingComponent {\n}\n");
            write(gen, "androidx.databinding", "DataBinderMapperImpl", head("androidx.databinding")
                    + "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n  DataBinderMapperImpl() {\n"
                    + "    addMapper(new " + appPkg + ".DataBinderMapperImpl());\n  }\n}\n");
        }
        System.out.println("[BindingGen] " + layouts.size() + " layouts, " + layouts.values().stream().filter(l -> l.data).count() + " with data binding -> " + pkg);
    }

    // ---- parsing ----
    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    static void collect(Conf c, Element e, boolean data) {
        String tag = e.getTagName(), id = e.getAttributeNS(ANDROID, "id");
        ViewEntry v = new ViewEntry();
        for (Attr a : attrs(e)) if (a.getValue().matches("(?s)@=?\\{.*\\}")) v.exprs.put(a.getLocalName(), a.getValue());
        if (id.matches("@\\+?id/.+") && !tag.equals("merge") && !tag.equals("fragment")) {
            v.id = id.substring(id.indexOf('/') + 1); v.field = camel(v.id, false);
            if (tag.equals("include")) {
                String inc = e.getAttribute("layout");
                v.include = camel(inc.substring(inc.indexOf('/') + 1), true) + "Binding"; v.type = v.include;
            } else v.type = type(tag.equals("view") ? e.getAttribute("class") : tag);
            c.views.add(v);
        }
        if (!v.exprs.isEmpty()) c.bound.add(v);
        if (v.field == null) v.type = type(tag.equals("view") ? e.getAttribute("class") : tag);
        v.tag = tag;
        if (!tag.equals("include")) for (Element ch : children(e)) collect(c, ch, data);
        e.setUserData("v", v, null);
    }

    static List<Attr> attrs(Element e) {
        List<Attr> r = new ArrayList<>();
        NamedNodeMap m = e.getAttributes();
        for (int i = 0; i < m.getLength(); i++) r.add((Attr) m.item(i));
        return r;
    }

    static String type(String tag) {
        if (tag.contains(".")) return tag;
        if (Set.of("View", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        return (tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
    }

    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) if (!part.isEmpty()) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return b.length() == 0 ? s : upper ? b.toString() : Character.toLowerCase(b.charAt(0)) + b.substring(1);
    }

    /** The fields of all variants of a layout, in order; optional when a variant lacks the id, View when types differ. */
    static List<ViewEntry> fields(LayoutEntry l) {
        Map<String, ViewEntry> r = new LinkedHashMap<>();
        for (Conf c : l.confs) for (ViewEntry v : c.views) {
            ViewEntry o = r.get(v.field);
            if (o == null) { o = new ViewEntry(); o.field = v.field; o.id = v.id; o.type = v.type; o.include = v.include; o.required = c == l.confs.get(0); r.put(v.field, o); }
            else if (!o.type.equals(v.type)) { o.type = "android.view.View"; o.include = null; }
        }
        for (ViewEntry o : r.values()) for (Conf c : l.confs) if (c.views.stream().noneMatch(v -> v.field.equals(o.field))) o.required = false;
        return new ArrayList<>(r.values());
    }

    static String rootType(LayoutEntry l) {
        Set<String> t = l.confs.stream().map(c -> c.merge ? "android.view.View" : type(c.root.getTagName())).collect(Collectors.toSet());
        return t.size() == 1 ? t.iterator().next() : "android.view.View";
    }

    // ---- view binding ----
    static final String HEAD = "// Generated by buildtools/BindingGen.java from the layouts; do not edit.\n";
    static String head(String p) { return HEAD + "package " + p + ";\n\n"; }

    static String imports(String... extra) {
        StringBuilder b = new StringBuilder("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                + "import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\nimport " + appPkg + ".R;\n");
        for (String e : extra) b.append("import ").append(e).append(";\n");
        return b.append('\n').toString();
    }

    static String viewBinding(LayoutEntry l, String bpkg) {
        List<ViewEntry> fs = fields(l);
        String root = rootType(l), c = l.cls, lay = "R.layout." + l.name;
        StringBuilder b = new StringBuilder(head(bpkg)).append(imports("androidx.viewbinding.ViewBinding", "androidx.viewbinding.ViewBindings"))
                .append("public final class ").append(c).append(" implements ViewBinding {\n  @NonNull\n  private final ").append(root).append(" rootView;\n");
        StringJoiner params = new StringJoiner(", ", "@NonNull " + root + " rootView" + (fs.isEmpty() ? "" : ", "), ""), args = new StringJoiner(", ");
        for (ViewEntry v : fs) {
            b.append("\n  ").append(v.required ? "@NonNull" : "@Nullable").append("\n  public final ").append(v.type).append(' ').append(v.field).append(";\n");
            params.add((v.required ? "@NonNull " : "@Nullable ") + v.type + " " + v.field); args.add(v.field);
        }
        b.append("\n  private ").append(c).append('(').append(params).append(") {\n    this.rootView = rootView;\n");
        for (ViewEntry v : fs) b.append("    this.").append(v.field).append(" = ").append(v.field).append(";\n");
        b.append("  }\n\n  @Override\n  @NonNull\n  public ").append(root).append(" getRoot() {\n    return rootView;\n  }\n\n");
        if (l.confs.get(0).merge) {
            b.append("  @NonNull\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n")
             .append("    if (parent == null) {\n      throw new NullPointerException(\"parent\");\n    }\n    inflater.inflate(").append(lay)
             .append(", parent);\n    return bind(parent);\n  }\n\n");
        } else {
            b.append("  @NonNull\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n")
             .append("  @NonNull\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
             .append("    View root = inflater.inflate(").append(lay).append(", parent, false);\n    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
        }
        String rootId = l.confs.get(0).merge ? null : l.confs.get(0).root.getAttributeNS(ANDROID, "id");
        boolean anyRequired = fs.stream().anyMatch(v -> v.required && !("@+id/" + v.id).equals(rootId) && !("@id/" + v.id).equals(rootId));
        b.append("  @NonNull\n  public static ").append(c).append(" bind(@NonNull View rootView) {\n");
        String in = "    ";
        if (anyRequired) { b.append("    int id;\n    missingId: {\n"); in = "      "; }
        for (ViewEntry v : fs) {
            String local = v.include != null ? "binding_" + v.field : v.field;
            if (rootId != null && rootId.endsWith("/" + v.id)) { b.append(in).append(v.type).append(' ').append(v.field).append(" = (").append(v.type).append(") rootView;\n"); continue; }
            if (!v.required) {
                if (v.include != null) b.append(in).append("View ").append(v.field).append(" = ViewBindings.findChildViewById(rootView, R.id.").append(v.id).append(");\n")
                        .append(in).append(v.type).append(' ').append(local).append(" = ").append(v.field).append(" != null ? ").append(v.include).append(".bind(").append(v.field).append(") : null;\n");
                else b.append(in).append(v.type).append(' ').append(v.field).append(" = ViewBindings.findChildViewById(rootView, R.id.").append(v.id).append(");\n");
                continue;
            }
            b.append(in).append("id = R.id.").append(v.id).append(";\n").append(in).append(v.include != null ? "View" : v.type).append(' ').append(v.field)
             .append(" = ViewBindings.findChildViewById(rootView, id);\n").append(in).append("if (").append(v.field).append(" == null) {\n")
             .append(in).append("  break missingId;\n").append(in).append("}\n");
            if (v.include != null) b.append(in).append(v.type).append(' ').append(local).append(" = ").append(v.include).append(".bind(").append(v.field).append(");\n");
        }
        StringJoiner call = new StringJoiner(", ", "(" + root + ") rootView" + (fs.isEmpty() ? "" : ", "), "");
        for (ViewEntry v : fs) call.add(v.include != null ? "binding_" + v.field : v.field);
        b.append(in).append("return new ").append(c).append('(').append(call).append(");\n");
        if (anyRequired) b.append("    }\n    String missingId = rootView.getResources().getResourceName(id);\n")
                .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n");
        return b.append("  }\n}\n").toString();
    }

    // ---- data binding ----
    static String fieldType(ViewEntry v) { return v.type.equals("android.view.ViewStub") ? "androidx.databinding.ViewStubProxy" : v.type; }

    static List<String[]> variables(LayoutEntry l) {   // {name, type}
        List<String[]> r = new ArrayList<>();
        if (l.dataEl != null) for (Element v : children(l.dataEl))
            if (v.getTagName().equals("variable")) r.add(new String[] { v.getAttribute("name"), v.getAttribute("type") });
        return r;
    }

    static String dataImports(LayoutEntry l) {
        StringBuilder b = new StringBuilder();
        if (l.dataEl != null) for (Element i : children(l.dataEl))
            if (i.getTagName().equals("import") && i.getAttribute("alias").isEmpty() && !imports().contains(" " + i.getAttribute("type") + ";")) b.append("import ").append(i.getAttribute("type")).append(";\n");
        return b.toString();
    }

    static String dataBinding(LayoutEntry l, String bpkg) {
        List<ViewEntry> fs = fields(l);
        String c = l.cls, lay = "R.layout." + l.name;
        StringBuilder b = new StringBuilder(head(bpkg)).append(imports("androidx.databinding.Bindable", "androidx.databinding.DataBindingUtil",
                "androidx.databinding.ViewDataBinding")).append(dataImports(l)).append("public abstract class ").append(c).append(" extends ViewDataBinding {\n");
        StringBuilder params = new StringBuilder();
        for (ViewEntry v : fs) {
            b.append("  ").append(v.required ? "@NonNull" : "@Nullable").append("\n  public final ").append(fieldType(v)).append(' ').append(v.field).append(";\n\n");
            params.append(", ").append(fieldType(v)).append(' ').append(v.field);
        }
        for (String[] v : variables(l)) b.append("  @Bindable\n  protected ").append(v[1]).append(" m").append(camel(v[0], true)).append(";\n\n");
        b.append("  protected ").append(c).append("(Object _bindingComponent, View _root, int _localFieldCount").append(params)
         .append(") {\n    super(_bindingComponent, _root, _localFieldCount);\n");
        for (ViewEntry v : fs) b.append("    this.").append(v.field).append(" = ").append(v.field).append(";\n");
        b.append("  }\n");
        for (String[] v : variables(l)) {
            String n = camel(v[0], true);
            b.append("\n  public abstract void set").append(n).append(PRIMITIVE.contains(v[1]) ? "(" : "(@Nullable ").append(v[1]).append(' ').append(v[0]).append(");\n\n  @Nullable\n  public ")
             .append(v[1]).append(" get").append(n).append("() {\n    return m").append(n).append(";\n  }\n");
        }
        return b.append("\n  @NonNull\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {\n")
         .append("    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());\n  }\n\n")
         .append("  @NonNull\n  @Deprecated\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {\n")
         .append("    return ViewDataBinding.<").append(c).append(">inflateInternal(inflater, ").append(lay).append(", root, attachToRoot, component);\n  }\n\n")
         .append("  @NonNull\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater) {\n    return inflate(inflater, DataBindingUtil.getDefaultComponent());\n  }\n\n")
         .append("  @NonNull\n  @Deprecated\n  public static ").append(c).append(" inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {\n")
         .append("    return ViewDataBinding.<").append(c).append(">inflateInternal(inflater, ").append(lay).append(", null, false, component);\n  }\n\n")
         .append("  public static ").append(c).append(" bind(@NonNull View view) {\n    return bind(view, DataBindingUtil.getDefaultComponent());\n  }\n\n")
         .append("  @Deprecated\n  public static ").append(c).append(" bind(@NonNull View view, @Nullable Object component) {\n")
         .append("    return (").append(c).append(") bind(component, view, ").append(lay).append(");\n  }\n}\n").toString();
    }

    /** The processed layout for aapt: <layout>/<data> unwrapped, @{} attributes dropped, binding tags set. */
    static void processLayout(LayoutEntry l, Conf c, Path genRes) throws Exception {
        Element root = c.root, top = c.doc.getDocumentElement();
        for (Attr a : attrs(top)) if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) root.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
        c.doc.replaceChild(root, top);
        List<Element> roots = c.merge ? children(root) : List.of(root);
        for (int i = 0; i < roots.size(); i++) { ViewEntry v = (ViewEntry) roots.get(i).getUserData("v"); v.tag = c.folder + "/" + l.name + "_" + i; v.idx = i; }
        int n = roots.size();
        for (ViewEntry v : c.bound) if (v.field == null && v.idx < 0) { v.idx = n; v.tag = "binding_" + n++; }
        strip(root);
        Path out = genRes.resolve(c.folder).resolve(l.name + ".xml");
        Files.createDirectories(out.getParent());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(c.doc), new StreamResult(out.toFile()));
    }

    static void strip(Element e) {
        ViewEntry v = (ViewEntry) e.getUserData("v");
        for (Attr a : attrs(e)) if (a.getValue().matches("(?s)@=?\\{.*\\}")) {   // the default=, if any, stays as the value
            Matcher d = Pattern.compile("(?s),\\s*default\\s*=\\s*(.*?)\\s*\\}$").matcher(a.getValue());
            if (d.find()) a.setValue(d.group(1)); else e.removeAttributeNode(a);
        }
        if (v != null && v.idx >= 0) e.setAttributeNS(ANDROID, "android:tag", v.tag);
        for (Element ch : children(e)) strip(ch);
    }

    static String dataBindingImpl(LayoutEntry l, String bpkg) {
        Conf c = l.confs.stream().filter(x -> x.folder.equals("layout")).findFirst().orElse(l.confs.get(0));
        List<ViewEntry> fs = fields(l);
        List<String[]> vars = variables(l);
        String cls = l.cls + "Impl", arg = c.merge ? "View[] root" : "View root";
        StringBuilder b = new StringBuilder(head(bpkg)).append(imports("androidx.databinding.DataBindingComponent", appPkg + ".BR")).append(dataImports(l))
                .append("public class ").append(cls).append(" extends ").append(l.cls).append(" {\n");
        for (ViewEntry v : c.bound) if (v.field == null) b.append("  @NonNull\n  private final ").append(v.type).append(" mboundView").append(v.idx).append(";\n");
        b.append("  private long mDirtyFlags = -1;\n\n  public ").append(cls).append("(@Nullable DataBindingComponent bindingComponent, @NonNull ").append(arg)
         .append(") {\n    super(bindingComponent, root").append(c.merge ? "[0]" : "").append(", 0");
        for (ViewEntry v : fs) {
            String find = "find(root, R.id." + v.id + ", null)";
            b.append(",\n        ").append(v.include != null ? v.include + ".bind(" + find + ")"
                    : fieldType(v).equals(v.type) ? "(" + v.type + ") " + find : "new androidx.databinding.ViewStubProxy((android.view.ViewStub) " + find + ")");
        }
        b.append(");\n");
        for (ViewEntry v : fs) if (!fieldType(v).equals(v.type)) b.append("    this.").append(v.field).append(".setContainingBinding(this);\n");
        for (ViewEntry v : c.bound) if (v.field == null) {
            String f = "mboundView" + v.idx;
            b.append("    this.").append(f).append(" = (").append(v.type).append(") find(root, 0, \"").append(v.tag).append("\");\n");
            if (v.tag.startsWith("binding_")) b.append("    this.").append(f).append(".setTag(null);\n");
        }
        b.append("    setRootTag(root);\n    invalidateAll();\n  }\n\n")
         .append("  @Override\n  public void invalidateAll() {\n    synchronized (this) {\n      mDirtyFlags = -1;\n    }\n    requestRebind();\n  }\n\n")
         .append("  @Override\n  public boolean hasPendingBindings() {\n    synchronized (this) {\n      return mDirtyFlags != 0;\n    }\n  }\n\n")
         .append("  @Override\n  public boolean setVariable(int variableId, @Nullable Object variable) {\n");
        for (String[] v : vars) b.append("    if (BR.").append(v[0]).append(" == variableId) {\n      set").append(camel(v[0], true)).append("((").append(v[1]).append(") variable);\n      return true;\n    }\n");
        b.append("    return false;\n  }\n");
        for (String[] v : vars) {
            String n = camel(v[0], true);
            b.append("\n  @Override\n  public void set").append(n).append(PRIMITIVE.contains(v[1]) ? "(" : "(@Nullable ").append(v[1]).append(' ').append(v[0]).append(") {\n    this.m").append(n).append(" = ")
             .append(v[0]).append(";\n    synchronized (this) {\n      mDirtyFlags = -1;\n    }\n    notifyPropertyChanged(BR.").append(v[0]).append(");\n    super.requestRebind();\n  }\n");
        }
        b.append("\n  @Override\n  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n    return false;\n  }\n\n")
         .append("  @Override\n  protected void executeBindings() {\n    synchronized (this) {\n      mDirtyFlags = 0;\n    }\n");
        for (ViewEntry v : c.bound) {
            String target = v.field != null ? "this." + v.field : "this.mboundView" + v.idx;
            for (Map.Entry<String, String> e : v.exprs.entrySet()) b.append(statement(l.name, target, e.getKey(), e.getValue(), vars));
        }
        return b.append("  }\n\n  private static View find(Object root, int id, String tag) {\n")
         .append("    for (View r : root instanceof View[] ? (View[]) root : new View[] { (View) root }) {\n")
         .append("      View v = tag == null ? r.findViewById(id) : r.findViewWithTag(tag);\n      if (v != null) {\n        return v;\n      }\n    }\n    return null;\n  }\n}\n").toString();
    }

    static final Pattern STR = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"");
    static final Pattern RES = Pattern.compile("@(android:)?(string|color|dimen|drawable|bool|integer)/(\\w+)(\\()?");
    static final Set<String> PRIMITIVE = Set.of("boolean", "byte", "char", "short", "int", "long", "float", "double");

    /** One "target.setX(expr);" statement for executeBindings(), guarded by its variables being set; "" with a warning when unsupported. */
    static String statement(String layout, String target, String attr, String value, List<String[]> vars) {
        String e = value.replaceFirst("(?s)^@=?\\{(.*)\\}$", "$1").replaceFirst("(?s),\\s*default\\s*=.*$", "").trim();
        String setter = Map.of("src", "ImageDrawable", "srcCompat", "ImageDrawable").getOrDefault(attr, camel(attr, true));
        String lambda = null;
        Matcher lm = Pattern.compile("(?s)^\\(\\s*(\\w*)\\s*\\)\\s*->\\s*(.*)$").matcher(e);
        if (attr.matches("on[A-Z].*") && (lm.matches() || e.matches("[\\w.]+::\\w+"))) setter += "Listener";
        if (attr.matches("on[A-Z].*") && lm.matches()) { lambda = lm.group(1).isEmpty() ? "_v" : lm.group(1); e = lm.group(2); }
        else if (attr.matches("on[A-Z].*") && !e.contains("::") || STR.matcher(e.replaceAll("`[^`]*`", "\"\"")).replaceAll("").contains("->")) {
            System.err.println("[BindingGen] " + layout + ": not applied: " + attr + "=\"" + value + "\"");
            return "    // not applied: " + attr + "=\"" + value.replace("\n", " ") + "\"\n";
        }
        e = e.replaceAll("`([^`]*)`", "\"$1\"");
        Set<String> used = new LinkedHashSet<>();
        StringBuilder out = new StringBuilder();
        Matcher s = STR.matcher(e);
        int last = 0;
        while (true) {
            boolean found = s.find();
            out.append(code(e.substring(last, found ? s.start() : e.length()), vars, used));
            if (!found) break;
            out.append(s.group()); last = s.end();
        }
        String expr = lambda != null ? lambda + " -> " + out : out.toString();
        StringJoiner guard = new StringJoiner(" && ");
        for (String[] v : vars) if (used.contains(v[0]) && !PRIMITIVE.contains(v[1])) guard.add("m" + camel(v[0], true) + " != null");
        String call = target + ".set" + setter + "(" + expr + ");\n";
        return guard.length() == 0 ? "    " + call : "    if (" + guard + ") {\n      " + call + "    }\n";
    }

    /** Code outside string literals: resources, then variable chains (a.b.c -> mA.getB().getC()). */
    static String code(String s, List<String[]> vars, Set<String> used) {
        s = RES.matcher(s).replaceAll(m -> {
            String r = (m.group(1) != null ? "android." : "") + "R." + m.group(2) + "." + m.group(3), args = m.group(4) != null ? ", " : ")";
            switch (m.group(2)) {
                case "color": return "getColorFromResource(getRoot(), " + r + ")";
                case "drawable": return "getDrawableFromResource(getRoot(), " + r + ")";
                case "dimen": return "getRoot().getResources().getDimension(" + r + ")";
                case "bool": return "getRoot().getResources().getBoolean(" + r + ")";
                case "integer": return "getRoot().getResources().getInteger(" + r + ")";
                default: return "getRoot().getResources().getString(" + r + args;
            }
        });
        if (vars.isEmpty()) return s;
        String names = vars.stream().map(v -> v[0]).collect(Collectors.joining("|"));
        Matcher m = Pattern.compile("(?<![\\w.])(" + names + ")\\b((?:\\s*\\.\\s*[A-Za-z_]\\w*)*)(\\s*\\()?").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            used.add(m.group(1));
            StringBuilder r = new StringBuilder("m" + camel(m.group(1), true));
            String[] parts = m.group(2).replaceAll("\\s", "").split("\\.");
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i];
                if (i == parts.length - 1 && m.group(3) != null) r.append('.').append(p);
                else r.append('.').append(p.matches("is[A-Z].*") ? p : "get" + Character.toUpperCase(p.charAt(0)) + p.substring(1)).append("()");
            }
            if (m.group(3) != null) r.append('(');
            m.appendReplacement(b, Matcher.quoteReplacement(r.toString()));
        }
        m.appendTail(b);
        return b.toString();
    }

    static void write(Path gen, String p, String cls, String src) throws IOException {
        Path f = gen.resolve(p.replace('.', '/')).resolve(cls + ".java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
    }
}
