/*
 * Keeps a name-keyed, in-memory table of node graphs parsed from JSON strings, single files or
 * every .json in the plugins folder, and runs each graph's OnLoad entry nodes as it is stored,
 * restoring the previous entry and throwing if one fails. Editing calls change both the table and
 * the files, stamping each path they write so the watcher thread ignores the echo of that write.
 * The watcher gathers changed .json names, waits out a short debounce, then reloads or unloads
 * each one through syncFromDisk. Table access holds the instance monitor, while triggers copy a
 * snapshot first and run graphs outside the lock.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.GraphRunner;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraph;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraphError;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.OnLoadGraphNode;

public final class NodeGraphManager {

    private static final Logger DEFAULT_LOG = LogManager.getLogger("XSD NodeGraph");
    /**
     * Pretty printing is used for saved graph files, and HTML escaping is off so characters such
     * as < and & are written literally.
     */
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final File folder = ConfigManager.getCustomConfigFileName("nodeGraphs");
    public static final File graphsFolder = new File(folder, "plugins");
    public static final File extensionsFolder = new File(folder, "extensions");
    /**
     * init overwrites this file with the bundled resource of the same name.
     */
    public static final File defaultExtensionFile = new File(extensionsFolder, "skydiao_extensions.json");

    static {
        //初始化文件夹
        graphsFolder.mkdirs();
        // The results of mkdirs are ignored, so a folder that cannot be created only surfaces
        // later as an IOException from loading or watching.
        extensionsFolder.mkdirs();
    }

    /**
     * The constructors stay public, but every instance shares these folders and the static inited
     * flag, so only the first init call on any instance does work.
     */
    public static final NodeGraphManager INSTANCE = new NodeGraphManager();
    /**
     * Insertion order is kept so that graphs() and the triggers visit graphs in load order; a
     * reload under an existing key keeps that key's original position.
     */
    private final Map<String, NodeGraph> graphs = new LinkedHashMap<>();
    /**
     * Volatile because the watcher thread and the unlocked trigger methods read it.
     */
    private volatile Logger logger = DEFAULT_LOG;
    private volatile Consumer<NodeGraphError> errorListener;

    public NodeGraphManager() {
    }

    public NodeGraphManager(Logger logger) {
        if (logger != null) {
            this.logger = logger;
        }
    }

    public void setLogger(Logger logger) {
        this.logger = logger != null ? logger : DEFAULT_LOG;
    }

    public void setErrorListener(Consumer<NodeGraphError> listener) {
        this.errorListener = listener;
    }

    /**
     * 通过json字符串加载节点图
     * 有OnLoad节点就会被执行
     *
     * @param json json字符串
     * @return 载入的节点图
     */
    public synchronized NodeGraph loadJson(String json) {
        // getAsJsonObject throws if the root is not an object. A missing or blank "name" gives
        // null, which put stores under "graph".
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return put(nameOf(root, null), root);
    }

    /**
     * 从文件路径加载节点图
     * 有OnLoad节点就会被执行
     *
     * @param file 文件路径
     * @return 载入的节点图
     */
    public synchronized NodeGraph loadFile(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // The key comes from the file name, not from the JSON "name" field, so foo.json is
            // stored as "foo".
            return put(stripExt(file.getFileName().toString()), root);
        }
    }

    /**
     * 从 plugins 文件夹加载（所有 .json）
     *
     * @return 总共载入的图数量
     */
    public synchronized int loadFolder() throws IOException {
        int count = 0;
        // Each file loads on its own; a failure is logged and skipped, and only successes are
        // counted. Existing entries are not cleared, so a file replaces only the entry with the
        // same name.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(graphsFolder.toPath(), "*.json")) {
            for (Path file : stream) {
                try {
                    loadFile(file);
                    count++;
                } catch (Exception e) {
                    logger.warn("加载节点图失败，已跳过：" + file.getFileName(), e);
                }
            }
        }
        return count;
    }

    /**
     * 重载目录：清空现存图再重新读一遍
     */
    public synchronized int reloadFolder() {
        // Clearing first drops graphs whose files are gone; if listing the folder fails, the table
        // stays empty. Every OnLoad node runs again.
        graphs.clear();
        try {
            return loadFolder();
        } catch (IOException e) {
            logger.warn("重载节点图目录失败：" + graphsFolder, e);
            return 0;
        }
    }

    /**
     * 按名字重载单个图
     */
    public synchronized NodeGraph reloadGraph(String name) {
        // The name is sanitised the same way saveGraph does it, so "a/b" resolves to a_b.json.
        Path file = graphsFolder.toPath().resolve(safeFileName(name));
        if (!Files.isRegularFile(file)) {
            logger.warn("重载节点图失败，文件不存在：" + file);
            return null;
        }
        try {
            return loadFile(file);
        } catch (Exception e) {
            logger.warn("重载节点图失败，已跳过：" + file.getFileName(), e);
            return null;
        }
    }

    /* ---------- 编辑 CRUD ---------- */

    /**
     * 写入内存表，有OnLoad节点就会被执行。新建/编辑都用它
     */
    public synchronized NodeGraph upsert(String name, JsonObject root) {
        // Changes only the table; nothing is written to disk.
        return put(name, root);
    }

    /**
     * 把图写成 {@code <dir>/<name>.json}，并更新内存。
     */
    public synchronized Path saveGraph(String name, JsonObject root, Path dir) throws IOException {
        String fileName = safeFileName(name);
        Files.createDirectories(dir);
        Path file = dir.resolve(fileName);
        // Stamped before writing so that the watcher's create or modify event for this file is
        // discarded.
        markSelfWrite(file);
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            PRETTY.toJson(root, w);
        }
        // The file is written before put runs, so if an OnLoad node fails, the file stays on disk
        // while the table returns to its previous graph and the exception propagates.
        put(stripExt(fileName), root);
        return file;
    }

    /**
     * 按名字删除：从内存表摘掉 +
     * 删除 plugins 下对应文件。返回是否真的删掉了磁盘文件
     */
    public synchronized boolean removeGraph(String name) {
        String fileName = safeFileName(name);
        graphs.remove(stripExt(fileName));
        Path file = graphsFolder.toPath().resolve(fileName);
        // Stamped so the watcher does not try to unload this graph a second time.
        markSelfWrite(file);
        try {
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            logger.warn("删除节点图文件失败：" + file, e);
            return false;
        }
    }

    private NodeGraph put(String name, JsonObject root) {
        NodeGraph g = NodeGraph.fromJson(root);
        // Null or blank names collapse to "graph", so such graphs replace one another.
        String key = (name == null || name.isBlank()) ? "graph" : name;
        NodeGraph previous = graphs.put(key, g);
        for (AbstractNode n : g.entries(OnLoadGraphNode.FACTORY.getType())) {
            // The new graph is already in the table while its OnLoad nodes run. The first failure
            // stops the remaining OnLoad nodes; the work of earlier ones is not undone.
            NodeGraphError err = new GraphRunner(g, logger).runFrom(n);
            if (err != null) {
                //失败了就回滚曾经的图
                notifyError(err);
                if (previous != null) {
                    graphs.put(key, previous);
                } else {
                    graphs.remove(key);
                }
                throw new NodeExecException(err.code, err.message, err.detail);
            }
        }
        return g;
    }

    public synchronized List<NodeGraph> graphs() {
        // Returns an unmodifiable snapshot, so later loads do not change what a caller iterates.
        return List.copyOf(graphs.values());
    }

    public synchronized int size() {
        return graphs.size();
    }

    public synchronized void clear() {
        graphs.clear();
    }

    /**
     * 尝试触发所有图中指定类型的起点节点。
     */
    public List<NodeGraphError> triggerAllStartNode(String type) {
        return triggerAllStartNode(type, Map.of());
    }

    /**
     * 尝试触发所有图中指定类型的起点节点，并传入参数。
     */
    public List<NodeGraphError> triggerAllStartNode(String type, Map<String, Object> params) {
        List<NodeGraph> snapshot;
        synchronized (this) {
            // Only the copy happens under the lock; running graphs outside it keeps slow graphs
            // from blocking loads and the watcher. A graph removed meanwhile still runs this time.
            snapshot = List.copyOf(graphs.values());
        }
        List<NodeGraphError> errors = new ArrayList<>();
        for (NodeGraph graph : snapshot) {
            for (AbstractNode n : graph.entries(type)) {
                // Each entry node gets a fresh GraphRunner, and one failure does not stop the
                // others; every failure is collected and also sent to the listener.
                NodeGraphError err = new GraphRunner(graph, logger).runFrom(n, params);
                if (err != null) {
                    errors.add(err);
                    notifyError(err);
                }
            }
        }
        return errors;
    }

    /**
     * 触发节点图
     *
     * @param graph 图
     * @return 失败时的错误，成功为 null
     */
    public NodeGraphError trigger(NodeGraph graph) {
        // Runs the whole graph through run() rather than from chosen entry nodes; the graph does
        // not need to be in the table.
        NodeGraphError err = new GraphRunner(graph, logger).run();
        if (err != null) {
            notifyError(err);
        }
        return err;
    }

    private void notifyError(NodeGraphError err) {
        // Reading the volatile field once means a concurrent setErrorListener(null) cannot take
        // effect between the check and the call.
        Consumer<NodeGraphError> listener = errorListener;
        if (listener != null) {
            listener.accept(err);
        }
    }

    /**
     * Events within 1500 ms of our own write are ignored; markSelfWrite drops stamps older than
     * four times this, 6000 ms.
     */
    private static final long SELF_WRITE_IGNORE_MS = 1500L;
    private static final long EVENT_DEBOUNCE_MS = 200L;

    private final Map<Path, Long> selfWrites = new ConcurrentHashMap<>();
    private volatile WatchService watchService;
    /**
     * Static, so it is shared by all instances.
     */
    private static boolean inited = false;

    public synchronized void startWatching() {
        if (watchService != null) {
            return;
        }
        try {
            graphsFolder.mkdirs();
            WatchService ws = FileSystems.getDefault().newWatchService();
            register(ws);
            // Assigned only after registration succeeds, so a failed start can be retried. The
            // daemon thread does not keep the JVM alive.
            this.watchService = ws;
            Thread t = new Thread(() -> watchLoop(ws), "XSD NodeGraph Watcher");
            t.setDaemon(true);
            t.start();
            logger.info("已监听节点图目录：" + graphsFolder);
        } catch (IOException e) {
            logger.warn("监听节点图目录失败：" + graphsFolder, e);
        }
    }

    private static void register(WatchService ws) throws IOException {
        // Only the folder itself is registered; changes inside subfolders produce no graph
        // reloads.
        graphsFolder.toPath().register(ws,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY,
                StandardWatchEventKinds.ENTRY_DELETE);
    }

    private void watchLoop(WatchService ws) {
        while (true) {
            WatchKey key;
            try {
                key = ws.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ClosedWatchServiceException e) {
                return; // 监听已关闭，正常退出
            }
            // 收集本轮有变动的文件名，再合并去抖做一次性重载
            Set<String> names = new LinkedHashSet<>();
            // Events are read, then read again from the same key after the debounce, then from any
            // other queued keys. The set removes duplicates, so create, modify and modify on
            // a.json lead to one syncFromDisk("a.json").
            collectJsonNames(key, names);
            try {
                Thread.sleep(EVENT_DEBOUNCE_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            collectJsonNames(key, names);
            WatchKey more;
            while ((more = ws.poll()) != null) {
                collectJsonNames(more, names);
            }
            // A key that cannot be reset is no longer valid, for example because the folder was
            // deleted. Names gathered in this round are dropped once registration is restored.
            if (!key.reset()) {
                logger.warn("节点图目录不可用，尝试重新监听：" + graphsFolder);
                if (!reRegister(ws)) {
                    return;
                }
                continue;
            }
            for (String name : names) {
                try {
                    syncFromDisk(name);
                } catch (Exception e) {
                    logger.warn("自动重载节点图失败：" + name, e);
                }
            }
        }
    }

    /**
     * Retries once a second until the folder can be registered again, and returns false only on
     * interrupt. It uses DEFAULT_LOG because it is static.
     */
    private static boolean reRegister(WatchService ws) {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                graphsFolder.mkdirs();
                register(ws);
                DEFAULT_LOG.info("已重新监听节点图目录：" + graphsFolder);
                return true;
            } catch (IOException e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    private static void collectJsonNames(WatchKey key, Set<String> out) {
        for (WatchEvent<?> ev : key.pollEvents()) {
            // Overflow events carry no Path context and are skipped.
            if (!(ev.context() instanceof Path p)) {
                continue;
            }
            String name = p.getFileName().toString();
            // Dot-prefixed names, such as hidden files, are ignored. The suffix check ignores
            // case, but stripExt does not, so A.JSON keeps its suffix in the key.
            if (name.startsWith(".")) {
                continue;
            }
            if (name.toLowerCase(Locale.ROOT).endsWith(".json")) {
                out.add(name);
            }
        }
    }

    private synchronized void syncFromDisk(String fileName) {
        // Normalised to the same absolute form markSelfWrite stores, so the lookup matches. remove
        // consumes the stamp: a write at t=1000 seen at t=1300 is skipped, while one seen at
        // t=2600 is reloaded.
        Path file = graphsFolder.toPath().resolve(fileName).toAbsolutePath().normalize();
        String name = stripExt(fileName);
        Long selfAt = selfWrites.remove(file);
        if (selfAt != null && System.currentTimeMillis() - selfAt < SELF_WRITE_IGNORE_MS) {
            return; // 我们自己刚写的，忽略回声
        }
        // A missing file unloads the graph with the same name, if one is loaded.
        if (!Files.isRegularFile(file)) {
            if (graphs.remove(name) != null) {
                logger.info("节点图文件已被删除，自动卸载：" + fileName);
            }
            return;
        }
        try {
            // A failing reload leaves the previous graph in place, because put restores it.
            loadFile(file);
            logger.info("检测到节点图变化，已自动重载：" + fileName);
        } catch (Exception e) {
            logger.warn("自动重载节点图失败，已跳过：" + fileName, e);
        }
    }

    private void markSelfWrite(Path file) {
        long now = System.currentTimeMillis();
        // Stamps for writes that never produced a matching event are removed after 6000 ms, so the
        // map does not grow.
        selfWrites.values().removeIf(t -> now - t > SELF_WRITE_IGNORE_MS * 4);
        selfWrites.put(file.toAbsolutePath().normalize(), now);
    }

    private static String nameOf(JsonObject root, String fallback) {
        // A primitive of any kind is read as a string, so a numeric name such as 5 gives "5".
        if (root.has("name") && root.get("name").isJsonPrimitive()) {
            String n = root.get("name").getAsString();
            if (!n.isBlank()) {
                return n;
            }
        }
        return fallback;
    }

    private static String stripExt(String fileName) {
        return fileName.endsWith(".json")
                ? fileName.substring(0, fileName.length() - ".json".length())
                : fileName;
    }

    /**
     * Null or blank gives "main". The characters \ / : * ? " < > | become _, then ".." becomes _,
     * so "../x" becomes "__x.json".
     */
    private static String safeFileName(String name) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty()) {
            n = "main";
        }
        n = n.replaceAll("[\\\\/:*?\"<>|]", "_").replace("..", "_");
        return n.endsWith(".json") ? n : n + ".json";
    }

    public void init() throws IOException {
        // The static flag is set before any work and is not synchronized. If a step throws, for
        // example when the bundled resource is missing and requireNonNull fails, the steps after
        // it are never retried.
        if (!inited) {
            inited = true;
            //加载目录下所有图
            loadFolder();
            //启用监听
            startWatching();
            FileUtils.copyInputStreamToFile(
                    Objects.requireNonNull(
                            NodeGraphManager.class.getClassLoader().getResourceAsStream("skydiao_extensions.json")
                    ),
                    defaultExtensionFile
            );
            //启用本地服务器
            LocalhostWSServer.startServer();
            return;
        }
    }

    public static LocalhostWSServer getLocalServer() {
        return LocalhostWSServer.getInstance();
    }
}
