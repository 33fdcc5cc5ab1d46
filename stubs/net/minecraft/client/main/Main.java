// Stand-in for Minecraft's client launcher (not the game): loads the mod as the loader would, makes a
// small generated level with a player, opens a window showing the main render target and runs the
// game on one thread: 20 ticks a second, a frame as often as it can (up to 60), and the window's
// events queued to it as GLFW input. Arguments: --survival (default creative), --gameDir <dir>
// (default run/).
package net.minecraft.client.main;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 16_666_667L;
    private static final double FLY_SPEED = 10.0;
    /** AWT key codes and the GLFW keys they stand for, where the two differ or are not letters/digits. */
    private static final Map<Integer, Integer> KEYS = new HashMap<>();

    static {
        int[][] pairs = {{KeyEvent.VK_SPACE, GLFW.GLFW_KEY_SPACE}, {KeyEvent.VK_ESCAPE, GLFW.GLFW_KEY_ESCAPE},
                {KeyEvent.VK_ENTER, GLFW.GLFW_KEY_ENTER}, {KeyEvent.VK_TAB, GLFW.GLFW_KEY_TAB},
                {KeyEvent.VK_BACK_SPACE, GLFW.GLFW_KEY_BACKSPACE}, {KeyEvent.VK_INSERT, GLFW.GLFW_KEY_INSERT},
                {KeyEvent.VK_DELETE, GLFW.GLFW_KEY_DELETE}, {KeyEvent.VK_RIGHT, GLFW.GLFW_KEY_RIGHT},
                {KeyEvent.VK_LEFT, GLFW.GLFW_KEY_LEFT}, {KeyEvent.VK_DOWN, GLFW.GLFW_KEY_DOWN}, {KeyEvent.VK_UP, GLFW.GLFW_KEY_UP},
                {KeyEvent.VK_PAGE_UP, GLFW.GLFW_KEY_PAGE_UP}, {KeyEvent.VK_PAGE_DOWN, GLFW.GLFW_KEY_PAGE_DOWN},
                {KeyEvent.VK_HOME, GLFW.GLFW_KEY_HOME}, {KeyEvent.VK_END, GLFW.GLFW_KEY_END},
                {KeyEvent.VK_COMMA, GLFW.GLFW_KEY_COMMA}, {KeyEvent.VK_MINUS, GLFW.GLFW_KEY_MINUS},
                {KeyEvent.VK_PERIOD, GLFW.GLFW_KEY_PERIOD}, {KeyEvent.VK_SLASH, GLFW.GLFW_KEY_SLASH},
                {KeyEvent.VK_SEMICOLON, GLFW.GLFW_KEY_SEMICOLON}, {KeyEvent.VK_EQUALS, GLFW.GLFW_KEY_EQUAL},
                {KeyEvent.VK_OPEN_BRACKET, GLFW.GLFW_KEY_LEFT_BRACKET}, {KeyEvent.VK_BACK_SLASH, GLFW.GLFW_KEY_BACKSLASH},
                {KeyEvent.VK_CLOSE_BRACKET, GLFW.GLFW_KEY_RIGHT_BRACKET}, {KeyEvent.VK_QUOTE, GLFW.GLFW_KEY_APOSTROPHE},
                {KeyEvent.VK_BACK_QUOTE, GLFW.GLFW_KEY_GRAVE_ACCENT}, {KeyEvent.VK_ADD, GLFW.GLFW_KEY_KP_ADD},
                {KeyEvent.VK_SUBTRACT, GLFW.GLFW_KEY_KP_SUBTRACT}, {KeyEvent.VK_MULTIPLY, GLFW.GLFW_KEY_KP_MULTIPLY},
                {KeyEvent.VK_DIVIDE, GLFW.GLFW_KEY_KP_DIVIDE}, {KeyEvent.VK_DECIMAL, GLFW.GLFW_KEY_KP_DECIMAL},
                {KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT}, {KeyEvent.VK_CONTROL, GLFW.GLFW_KEY_LEFT_CONTROL},
                {KeyEvent.VK_ALT, GLFW.GLFW_KEY_LEFT_ALT}, {KeyEvent.VK_META, GLFW.GLFW_KEY_LEFT_SUPER}};
        for (int[] p : pairs) KEYS.put(p[0], p[1]);
    }

    private final Minecraft mc;
    private final long window;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final BufferedImage front;
    private JPanel panel;
    private Robot robot;
    private boolean cursorHidden;

    private Main(Minecraft mc) {
        this.mc = mc;
        this.window = mc.getWindow().getWindow();
        BufferedImage target = mc.getMainRenderTarget().image();
        this.front = new BufferedImage(target.getWidth(), target.getHeight(), BufferedImage.TYPE_INT_RGB);
    }

    public static void main(String[] args) throws Exception {
        boolean survival = false;
        File gameDir = new File("run");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--survival")) survival = true;
            if (args[i].equals("--gameDir") && i + 1 < args.length) gameDir = new File(args[++i]);
        }
        gameDir.mkdirs();
        Blocks.bootstrap();

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        loadMods(modBus);
        modBus.post(new RegisterKeyMappingsEvent(new ArrayList<>()));

        Minecraft mc = new Minecraft(gameDir, new Window(1280, 720, 2));
        mc.level = generateLevel();
        mc.player = new LocalPlayer(mc, !survival);
        mc.player.setPos(0.5, 1, 9.5);
        mc.player.setYRot(180f);
        Block[] hotbar = {Blocks.STONE_BRICKS, Blocks.OAK_PLANKS, Blocks.GLASS, Blocks.BRICKS, Blocks.OAK_LOG,
                Blocks.SANDSTONE, Blocks.OAK_STAIRS, Blocks.STONE_BRICK_SLAB, Blocks.OAK_SIGN};
        for (int i = 0; i < hotbar.length; i++) {
            mc.player.getInventory().setItem(i, new ItemStack(hotbar[i], survival ? 64 - i % 3 * 16 : 1));
        }
        Main main = new Main(mc);
        SwingUtilities.invokeAndWait(main::openWindow);
        mc.mouseHandler.grabMouse();
        main.run();
    }

    /**
     * As the loader does: in each class path root holding a META-INF/mods.toml, every class annotated
     * {@code @Mod} with one of the mod ids that file lists is constructed with the mod bus.
     */
    private static void loadMods(IEventBus modBus) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // Another mods.toml of the same jar opened it.
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            Set<String> modIds = modIds(Files.readString(Path.of(uri)));
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(p -> p.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                // Only classes naming the annotation are loaded to look at it.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    // Only a public constructor taking just the mod bus is used here; NeoForge's
                    // loader also accepts constructors taking other arguments, such as the mod
                    // container, or none.
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        }
    }

    /** The modId of every [[mods]] table in a mods.toml. */
    private static Set<String> modIds(String toml) {
        Set<String> ids = new HashSet<>();
        String table = "";
        // This is a line scan, not TOML parsing: an id is taken only from a whole line such as
        // modId = "demo" (giving demo) under a [[mods]] header, so a single-quoted id or one
        // followed by a comment is not read, though the loader's TOML reader takes both.
        for (String line : toml.split("\\R")) {
            line = line.trim();
            if (line.startsWith("[")) table = line;
            else if (table.equals("[[mods]]") && line.matches("modId\\s*=\\s*\"[^\"]+\"")) ids.add(line.replaceAll(".*\"(.+)\"", "$1"));
        }
        return ids;
    }

    /**
     * Flat ground (grass over dirt over stone, 64x64 around the origin) and a few buildings north of
     * the start: a stone-brick house with glass windows and an oak-stair roof, a log tower, a
     * sandstone and brick wall capped with slabs, and a standing oak sign.
     */
    private static ClientLevel generateLevel() {
        ClientLevel level = new ClientLevel();
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                level.setBlock(new BlockPos(x, -2, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -1, z), Blocks.DIRT.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        // The house: x 3..9, z -12..-6, walls up to y 4, a doorway and windows on the front (south).
        for (int x = 3; x <= 9; x++) {
            for (int z = -12; z <= -6; z++) {
                for (int y = 1; y <= 4; y++) {
                    boolean wall = x == 3 || x == 9 || z == -12 || z == -6;
                    boolean window = (y == 2 || y == 3) && (z == -6 && (x == 4 || x == 8) || (x == 3 || x == 9) && z == -9);
                    boolean door = x == 6 && z == -6 && y <= 2;
                    if (wall && !door) set(level, x, y, z, window ? Blocks.GLASS : Blocks.STONE_BRICKS);
                }
            }
        }
        // The roof: rows of stairs climbing from both long sides to a plank ridge, gables of planks.
        for (int i = 0; i <= 3; i++) {
            for (int z = -13; z <= -5; z++) {
                BlockState stair = Blocks.OAK_STAIRS.defaultBlockState();
                level.setBlock(new BlockPos(2 + i, 5 + i, z), stair.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), 3);
                level.setBlock(new BlockPos(10 - i, 5 + i, z), stair.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), 3);
            }
            for (int x = 3 + i; x <= 9 - i; x++) {
                set(level, x, 5 + i, -12, Blocks.OAK_PLANKS);
                set(level, x, 5 + i, -6, Blocks.OAK_PLANKS);
            }
        }
        for (int z = -13; z <= -5; z++) set(level, 6, 8, z, Blocks.OAK_PLANKS);
        // The tower: oak log corners, plank walls, a leaf crown.
        for (int x = -12; x <= -10; x++) {
            for (int z = -12; z <= -10; z++) {
                for (int y = 1; y <= 9; y++) {
                    boolean corner = x != -11 && z != -11;
                    if (x != -11 || z != -11) set(level, x, y, z, corner ? Blocks.OAK_LOG : Blocks.OAK_PLANKS);
                }
                set(level, x, 10, z, Blocks.OAK_LEAVES);
            }
        }
        // The wall: alternating sandstone and bricks, capped with sandstone slabs.
        for (int x = -8; x <= -2; x++) {
            for (int y = 1; y <= 2; y++) set(level, x, y, -4, (x + y) % 2 == 0 ? Blocks.SANDSTONE : Blocks.BRICKS);
            set(level, x, 3, -4, Blocks.SANDSTONE_SLAB);
        }
        level.setBlock(new BlockPos(0, 1, 2), Blocks.OAK_SIGN.defaultBlockState().setValue(BlockStateProperties.ROTATION_16, 0), 3);
        return level;
    }

    private static void set(ClientLevel level, int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    private void openWindow() {
        JFrame frame = new JFrame("Minecraft (stand-in)");
        panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                synchronized (front) {
                    g.drawImage(front, 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(front.getWidth(), front.getHeight()));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        panel.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = glfwKey(e), mods = glfwMods(e);
                if (key != GLFW.GLFW_KEY_UNKNOWN) {
                    // AWT sends a fresh press for each auto-repeat, whereas GLFW marks repeats
                    // itself; here a press is passed on as GLFW_REPEAT when InputConstants already
                    // reports the key down, checked on the game thread just before this press is
                    // handled.
                    events.add(() -> mc.keyboardHandler.keyPress(window, key, e.getKeyCode(),
                            InputConstants.isKeyDown(window, key) ? GLFW.GLFW_REPEAT : GLFW.GLFW_PRESS, mods));
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int key = glfwKey(e), mods = glfwMods(e);
                if (key != GLFW.GLFW_KEY_UNKNOWN) events.add(() -> mc.keyboardHandler.keyPress(window, key, e.getKeyCode(), GLFW.GLFW_RELEASE, mods));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                int mods = glfwMods(e);
                if (c >= ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED) events.add(() -> mc.keyboardHandler.charTyped(window, c, mods));
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                button(e, GLFW.GLFW_PRESS);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                button(e, GLFW.GLFW_RELEASE);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                moved(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                moved(e);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                double delta = -e.getPreciseWheelRotation();
                events.add(() -> mc.mouseHandler.onScroll(delta));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                events.add(mc.mouseHandler::releaseMouse);
            }
        });
        frame.add(panel);
        frame.setResizable(false);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocation(0, 0);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        try {
            robot = new Robot();
        } catch (AWTException e) {
            throw new IllegalStateException("The pointer cannot be grabbed on this display", e);
        }
    }

    private void button(MouseEvent e, int action) {
        int button = e.getButton() == MouseEvent.BUTTON3 ? GLFW.GLFW_MOUSE_BUTTON_RIGHT
                : e.getButton() == MouseEvent.BUTTON2 ? GLFW.GLFW_MOUSE_BUTTON_MIDDLE : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        int mods = glfwMods(e);
        events.add(() -> {
            // A GLFW click carries no position; with a free pointer the click's AWT position is
            // sent first so a screen sees where it landed.
            if (!mc.mouseHandler.isMouseGrabbed()) mc.mouseHandler.onMove(e.getX(), e.getY());
            mc.mouseHandler.onPress(button, action, mods);
        });
    }

    /** A grabbed pointer is put back in the middle at once and only its movement is passed on. */
    private void moved(MouseEvent e) {
        if (!mc.mouseHandler.isMouseGrabbed()) {
            events.add(() -> mc.mouseHandler.onMove(e.getX(), e.getY()));
            return;
        }
        // The game locks the pointer with GLFW's disabled cursor mode and reads raw movement; AWT
        // has no such mode, so the offset from the panel centre is the movement and the Robot
        // moves the pointer back. For a 1280x720 panel, a move to 650,355 gives dx 10, dy -5.
        int dx = e.getX() - panel.getWidth() / 2, dy = e.getY() - panel.getHeight() / 2;
        // The move caused by recentring lands on the centre itself and stops here, so it turns
        // nothing.
        if (dx == 0 && dy == 0) return;
        recentre();
        events.add(() -> mc.mouseHandler.turnPlayer(dx, dy));
    }

    private void recentre() {
        Point p = panel.getLocationOnScreen();
        robot.mouseMove(p.x + panel.getWidth() / 2, p.y + panel.getHeight() / 2);
    }

    private static int glfwKey(KeyEvent e) {
        int code = e.getKeyCode();
        boolean right = e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z || code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) return code;
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) return GLFW.GLFW_KEY_F1 + code - KeyEvent.VK_F1;
        if (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9) return GLFW.GLFW_KEY_KP_0 + code - KeyEvent.VK_NUMPAD0;
        if (code == KeyEvent.VK_ENTER && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) return GLFW.GLFW_KEY_KP_ENTER;
        int key = KEYS.getOrDefault(code, GLFW.GLFW_KEY_UNKNOWN);
        // The right-hand modifier keys sit four codes after the left-hand ones in GLFW.
        return right && key >= GLFW.GLFW_KEY_LEFT_SHIFT && key <= GLFW.GLFW_KEY_LEFT_SUPER ? key + 4 : key;
    }

    private static int glfwMods(InputEvent e) {
        int m = e.getModifiersEx();
        return ((m & InputEvent.SHIFT_DOWN_MASK) != 0 ? GLFW.GLFW_MOD_SHIFT : 0)
                | ((m & InputEvent.CTRL_DOWN_MASK) != 0 ? GLFW.GLFW_MOD_CONTROL : 0)
                | ((m & InputEvent.ALT_DOWN_MASK) != 0 ? GLFW.GLFW_MOD_ALT : 0)
                | ((m & InputEvent.META_DOWN_MASK) != 0 ? GLFW.GLFW_MOD_SUPER : 0);
    }

    private void run() throws InterruptedException {
        long last = System.nanoTime(), nextTick = last;
        while (true) {
            // The Swing listeners only queue work; it runs here on the game thread, where the game
            // would instead run its GLFW callbacks while polling events.
            for (Runnable event; (event = events.poll()) != null; ) event.run();
            long now = System.nanoTime();
            fly((now - last) / 1e9);
            last = now;
            // After a long stall the clock starts afresh rather than running every missed tick.
            if (now - nextTick > 10 * TICK_NANOS) nextTick = now;
            while (now - nextTick >= 0) {
                mc.tick();
                nextTick += TICK_NANOS;
            }
            double scale = mc.getWindow().getGuiScale();
            // The fraction of the current tick already passed: with the next tick due in 20 ms of
            // its 50, the partial tick is 1 - 20/50 = 0.6.
            mc.gameRenderer.render(1f - (nextTick - now) / (float) TICK_NANOS,
                    (int) (mc.mouseHandler.xpos() / scale), (int) (mc.mouseHandler.ypos() / scale));
            // Also held by paintComponent, so the Swing thread never draws a half-copied frame;
            // the game instead swaps its window's buffers through GLFW.
            synchronized (front) {
                front.getRaster().setRect(mc.getMainRenderTarget().image().getRaster());
            }
            panel.repaint();
            boolean hide = mc.mouseHandler.isMouseGrabbed();
            if (hide != cursorHidden) {
                cursorHidden = hide;
                SwingUtilities.invokeLater(() -> {
                    panel.setCursor(hide ? Toolkit.getDefaultToolkit().createCustomCursor(
                            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(), "none") : Cursor.getDefaultCursor());
                    if (hide) recentre();
                });
            }
            long rest = FRAME_NANOS - (System.nanoTime() - now);
            if (rest > 0) Thread.sleep(rest / 1_000_000, (int) (rest % 1_000_000));
        }
    }

    /** Simple flying with no screen open: WASD along the look's heading, Space up, Shift down. */
    private void fly(double seconds) {
        LocalPlayer p = mc.player;
        // The game moves the player through its input and physics each tick; here the position
        // jumps each frame, 10 blocks a second per pressed axis, with no collision.
        if (mc.screen != null || p == null) return;
        double forward = axis(GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_S), right = axis(GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_A);
        double up = axis(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_LEFT_SHIFT);
        double yaw = Math.toRadians(p.getYRot()), step = FLY_SPEED * seconds;
        p.setPos(p.getX() + (-Math.sin(yaw) * forward - Math.cos(yaw) * right) * step,
                p.getY() + up * step,
                p.getZ() + (Math.cos(yaw) * forward - Math.sin(yaw) * right) * step);
    }

    private double axis(int plus, int minus) {
        return (InputConstants.isKeyDown(window, plus) ? 1 : 0) - (InputConstants.isKeyDown(window, minus) ? 1 : 0);
    }
}
