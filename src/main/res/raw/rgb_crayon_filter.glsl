// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 size = vec2(360.0000, 640.0000);
  vec2 px = 1.0 / size;
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  float edge = length(texture2D(rgb_tex, interp_tc + px).rgb - texture2D(rgb_tex, interp_tc - px).rgb);
  c = floor(c * 5.0) / 5.0 + 0.1;
  c *= 1.0 - 2.0 * edge;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
