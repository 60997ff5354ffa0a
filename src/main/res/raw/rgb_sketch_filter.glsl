// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 size = vec2(360.0000, 640.0000);
  vec2 px = 1.0 / size;
  vec3 w = vec3(0.299, 0.587, 0.114);
  float gx = dot(texture2D(rgb_tex, interp_tc + vec2(px.x, 0.0)).rgb - texture2D(rgb_tex, interp_tc - vec2(px.x, 0.0)).rgb, w);
  float gy = dot(texture2D(rgb_tex, interp_tc + vec2(0.0, px.y)).rgb - texture2D(rgb_tex, interp_tc - vec2(0.0, px.y)).rgb, w);
  vec3 c = vec3(1.0 - 4.0 * length(vec2(gx, gy)));
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
