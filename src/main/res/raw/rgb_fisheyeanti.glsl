// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 p = interp_tc - 0.5;
  float r = length(p);
  vec3 c = texture2D(rgb_tex, 0.5 + p * (1.0 - 0.8 * r * r)).rgb;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
