package standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU (no device GL under Robolectric or on the JVM): a GL20 (and the GL10 that
 * the Android backend is handed) that draws nothing. It answers success where libGDX and the app
 * check (compile and link status, framebuffer status, version string, fresh ids), knows the
 * attributes and uniforms that the shader sources declare, and records GL errors for calls a
 * driver would refuse: unknown blend factors, capabilities and clear bits, and uniforms set or
 * draws made with no program in use. Uniforms looked up that no shader declares are kept in
 * undeclared.
 */
public final class StandInGL implements InvocationHandler {
   private static final Pattern DECLARATION = Pattern.compile(
         "\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)");
   private static final Set<Integer> BLEND_FACTORS = new HashSet<>(Arrays.asList(
         GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_SRC_COLOR, GL20.GL_ONE_MINUS_SRC_COLOR, GL20.GL_SRC_ALPHA,
         GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA, GL20.GL_DST_COLOR,
         GL20.GL_ONE_MINUS_DST_COLOR, GL20.GL_SRC_ALPHA_SATURATE, GL20.GL_CONSTANT_COLOR,
         GL20.GL_ONE_MINUS_CONSTANT_COLOR, GL20.GL_CONSTANT_ALPHA, GL20.GL_ONE_MINUS_CONSTANT_ALPHA));
   private static final Set<Integer> CAPABILITIES = new HashSet<>(Arrays.asList(
         GL20.GL_CULL_FACE, GL20.GL_DEPTH_TEST, GL20.GL_STENCIL_TEST, GL20.GL_DITHER, GL20.GL_BLEND,
         GL20.GL_SCISSOR_TEST, GL20.GL_POLYGON_OFFSET_FILL, GL20.GL_SAMPLE_ALPHA_TO_COVERAGE,
         GL20.GL_SAMPLE_COVERAGE));

   private final Map<Integer, String> sources = new HashMap<>();
   private final Map<Integer, List<Integer>> attached = new HashMap<>();
   private final Map<Integer, List<String>[]> declared = new HashMap<>();
   private int nextId = 1;
   private int program;
   private int error;
   public int draws;
   public final Set<String> undeclared = new HashSet<>();

   /** A GL20 and GL10 backed by a new stand-in. */
   public static GL20 create() {
      return (GL20) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
            new Class<?>[] {GL20.class, GL10.class}, new StandInGL());
   }

   public static StandInGL of(GL20 gl) {
      return (StandInGL) Proxy.getInvocationHandler(gl);
   }

   @Override
   public Object invoke(Object proxy, Method method, Object[] args) {
      switch (method.getName()) {
         case "glCreateShader":
         case "glCreateProgram":
         case "glGenBuffer":
         case "glGenTexture":
         case "glGenFramebuffer":
         case "glGenRenderbuffer":
            return nextId++;
         case "glGenBuffers":
         case "glGenTextures":
         case "glGenFramebuffers":
         case "glGenRenderbuffers":
            for (int i = 0; i < (int) args[0]; i++) ((IntBuffer) args[1]).put(i, nextId++);
            return null;
         case "glShaderSource":
            sources.put((Integer) args[0], (String) args[1]);
            return null;
         case "glAttachShader":
            attached.computeIfAbsent((Integer) args[0], p -> new ArrayList<>()).add((Integer) args[1]);
            return null;
         case "glLinkProgram":
            link((Integer) args[0]);
            return null;
         case "glGetShaderiv":
            ((IntBuffer) args[2]).put(0, 1);
            return null;
         case "glGetProgramiv":
            ((IntBuffer) args[2]).put(0, programInfo((Integer) args[0], (Integer) args[1]));
            return null;
         case "glGetActiveAttrib":
            // Returns only the name and leaves the size and type buffers as they were, where a
            // driver fills them; an index past the list throws here, where a driver records
            // GL_INVALID_VALUE.
            return declared((Integer) args[0], 0).get((Integer) args[1]);
         case "glGetActiveUniform":
            return declared((Integer) args[0], 1).get((Integer) args[1]);
         case "glGetAttribLocation":
            return declared((Integer) args[0], 0).indexOf((String) args[1]);
         case "glGetUniformLocation":
            int location = declared((Integer) args[0], 1).indexOf((String) args[1]);
            if (location < 0) undeclared.add((String) args[1]);
            return location;
         case "glGetIntegerv":
            int name = (Integer) args[0];
            ((IntBuffer) args[1]).put(0, name == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : name == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 8 : 0);
            return null;
         case "glCheckFramebufferStatus":
            return GL20.GL_FRAMEBUFFER_COMPLETE;
         case "glGetString":
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
         case "glGetError":
            int last = error;
            error = 0;
            return last;
         case "glUseProgram":
            program = (Integer) args[0];
            return null;
         case "glBlendFunc":
         case "glBlendFuncSeparate":
            for (Object factor : args) check(BLEND_FACTORS.contains(factor), GL20.GL_INVALID_ENUM);
            return null;
         case "glEnable":
         case "glDisable":
            check(CAPABILITIES.contains(args[0]), GL20.GL_INVALID_ENUM);
            return null;
         case "glClear":
            check(((Integer) args[0] & ~(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT
                  | GL20.GL_STENCIL_BUFFER_BIT)) == 0, GL20.GL_INVALID_VALUE);
            return null;
         case "glDrawArrays":
         case "glDrawElements":
            check(program != 0, GL20.GL_INVALID_OPERATION);
            draws++;
            return null;
         default:
            if (method.getName().startsWith("glUniform")) {
               check(program != 0 || (Integer) args[0] < 0, GL20.GL_INVALID_OPERATION);
            }
            // Every other call does nothing and answers 0, false, an empty string or null,
            // whatever state was set before.
            return defaultValue(method.getReturnType());
      }
   }

   private void check(boolean valid, int code) {
      if (!valid && error == 0) error = code;
   }

   @SuppressWarnings("unchecked")
   private void link(int program) {
      List<String>[] names = new List[] {new ArrayList<String>(), new ArrayList<String>()};
      for (int shader : attached.getOrDefault(program, new ArrayList<>())) {
         Matcher matcher = DECLARATION.matcher(sources.getOrDefault(shader, ""));
         while (matcher.find()) {
            List<String> list = names[matcher.group(1).equals("attribute") ? 0 : 1];
            // Every declared name counts as active, though a driver drops attributes and uniforms
            // the shaders never use.
            if (!list.contains(matcher.group(2))) list.add(matcher.group(2));
         }
      }
      declared.put(program, names);
   }

   private List<String> declared(int program, int kind) {
      List<String>[] names = declared.get(program);
      return names == null ? new ArrayList<>() : names[kind];
   }

   private int programInfo(int program, int name) {
      if (name == GL20.GL_ACTIVE_ATTRIBUTES) return declared(program, 0).size();
      if (name == GL20.GL_ACTIVE_UNIFORMS) return declared(program, 1).size();
      return 1;
   }

   private static Object defaultValue(Class<?> type) {
      if (type == int.class) return 0;
      if (type == boolean.class) return false;
      if (type == float.class) return 0f;
      if (type == String.class) return "";
      return null;
   }
}
