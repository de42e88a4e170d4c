// Stand-in for the Minecraft/NeoForge host: MutableComponent.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    public String getContents() {
        if (text != null) return text;
        // Lines come from every en_us.json that host.Launcher lists under assets, merged into one
        // map and loaded once, rather than from Minecraft's Language instance.
        String line = lang().get(key);
        if (line == null) return key;
        Matcher m = ARG.matcher(line);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            if (m.group(2).equals("%")) { m.appendReplacement(sb, "%"); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object a = i < args.length ? args[i] : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
        }
        return m.appendTail(sb).toString();
    }

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> lang;

    /** Every assets/<ns>/lang/en_us.json on the class path, as one map. */
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        for (String f : host.Launcher.resources("assets"))
            if (f.endsWith("/lang/en_us.json"))
                JsonParser.parseString(host.Launcher.text("assets/" + f)).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        return lang;
    }
    public String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }
    public Style getStyle() { return style; }
    public List<Component> getSiblings() { return siblings; }
    public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withStyle(ChatFormatting... fs) { style = style.applyFormats(fs); return this; }
    public MutableComponent withStyle(ChatFormatting f) { style = style.applyFormat(f); return this; }
    /**
     * Compares text, key, args and siblings but ignores style, whereas Minecraft's equals also
     * compares style.
     */
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.text, text) && java.util.Objects.equals(m.key, key)
            && java.util.Arrays.equals(m.args, args) && m.siblings.equals(siblings);
    }
    public int hashCode() { return getString().hashCode(); }
    public String toString() { return getString(); }
}
