// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 size = vec2(360.0000, 640.0000);
  vec3 c = vec3(0.0);
  for (int i = -1; i <= 1; i++)
    for (int j = -1; j <= 1; j++)
      c += texture2D(rgb_tex, interp_tc + vec2(float(i), float(j)) * 6.0 / size, 2.0).rgb;
  c /= 9.0;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
