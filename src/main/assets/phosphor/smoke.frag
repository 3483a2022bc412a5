#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec3 u_color;
varying vec4 v_color;
varying vec2 v_texCoords;

// The smoke shape in u_color, faded by the vertex alpha, premultiplied (the same with AURA).
void main() {
    float a = texture2D(u_texture, v_texCoords).a * v_color.a;
    gl_FragColor = vec4(u_color * a, a);
}
