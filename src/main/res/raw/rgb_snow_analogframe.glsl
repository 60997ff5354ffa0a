// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D tex1;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb * vec3(1.05, 1.0, 0.9);
  vec2 edge = min(interp_tc, 1.0 - interp_tc);
  if (min(edge.x, edge.y) < 0.04) c = texture2D(tex1, interp_tc).rgb;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
