// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 px = 1.5 / vec2(360.0000, 640.0000);
  vec3 c = (texture2D(rgb_tex, interp_tc).rgb * 4.0 + texture2D(rgb_tex, interp_tc + vec2(px.x, 0.0)).rgb
      + texture2D(rgb_tex, interp_tc - vec2(px.x, 0.0)).rgb + texture2D(rgb_tex, interp_tc + vec2(0.0, px.y)).rgb
      + texture2D(rgb_tex, interp_tc - vec2(0.0, px.y)).rgb) / 8.0;
  c = pow(c, vec3(0.9));
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
