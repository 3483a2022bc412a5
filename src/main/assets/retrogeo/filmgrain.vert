attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform vec2 u_grainInverse;
uniform vec2 u_grainOffset;
varying vec2 v_texCoords;
varying vec2 v_noiseCoords;

void main() {
    v_texCoords = a_texCoord0;
    v_noiseCoords = a_texCoord0 * u_grainInverse + u_grainOffset;
    gl_Position = a_position;
}
