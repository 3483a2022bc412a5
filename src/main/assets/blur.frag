#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 u_direction;
varying vec2 v_texCoords;

// Five taps of a gaussian along u_direction, one step in texture coordinates.
void main() {
    gl_FragColor = 0.227 * texture2D(u_texture, v_texCoords)
        + 0.316 * (texture2D(u_texture, v_texCoords + 1.385 * u_direction) + texture2D(u_texture, v_texCoords - 1.385 * u_direction))
        + 0.07 * (texture2D(u_texture, v_texCoords + 3.231 * u_direction) + texture2D(u_texture, v_texCoords - 3.231 * u_direction));
}
