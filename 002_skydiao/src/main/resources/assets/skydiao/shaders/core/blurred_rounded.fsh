#version 150

uniform sampler2D Scene;

// BlurredRoundedSurface writes 148 floats. Blur passes: Params = texel step x, y and the tap count,
// Taps[i] = weight, offset in texels. Glass panels (Params.w = 1): Target = framebuffer size,
// Rect = panel x, y, width, height in pixels from the top left, Shape.x = corner radius,
// Shape.z = pixels per GUI unit, Taps[1] = fill colour, Taps[2] = glow colour,
// Taps[3] = glow radius, custom glow, blurred backdrop.
layout(std140) uniform Blur {
    vec4 Params;
    vec4 Target;
    vec4 Rect;
    vec4 Shape;
    vec4 Taps[33];
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    if (Params.w < 0.5) {
        vec4 color = texture(Scene, texCoord) * Taps[0].x;
        for (int i = 1; i <= int(Params.z); i++) {
            vec2 offset = Params.xy * Taps[i].y;
            color += (texture(Scene, texCoord + offset) + texture(Scene, texCoord - offset)) * Taps[i].x;
        }
        fragColor = color;
        return;
    }
    vec2 pixel = vec2(gl_FragCoord.x, Target.y - gl_FragCoord.y);
    vec2 halfSize = Rect.zw * 0.5;
    vec2 q = abs(pixel - Rect.xy - halfSize) - halfSize + Shape.x;
    float distance = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - Shape.x;
    float inside = clamp(0.5 - distance, 0.0, 1.0);
    vec4 fill = Taps[1];
    bool blurred = Taps[3].z > 0.5;
    vec3 color = blurred ? mix(texture(Scene, texCoord).rgb, fill.rgb, fill.a) : fill.rgb;
    float glow = Taps[2].a * (1.0 - inside) * clamp(1.0 - distance / max(Taps[3].x * Shape.z, 0.001), 0.0, 1.0);
    fragColor = vec4(mix(Taps[2].rgb, color, inside), max((blurred ? 1.0 : fill.a) * inside, glow));
}
