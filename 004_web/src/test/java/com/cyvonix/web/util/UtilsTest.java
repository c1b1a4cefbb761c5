/*
 * Unit tests for the web module's helpers: pinyin conversion of mixed Chinese and Latin text,
 * placeholder substitution, storing and clearing the HTTP token and user token, collecting
 * descendant ids from a flat parent-id list, and Base64 round-trips. Each test uses literal inputs
 * and asserts exact outputs, so the expected strings record the conversion rules.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.model.TreeNode;
import com.cyvonix.web.model.UserToken;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UtilsTest {

    @Test
    void pinyin() {
        // Outer and inner spaces are dropped and Latin letters are lowercased, while 绿 becomes
        // "lv".
        assertThat(PinyinUtils.getLowerPinyin(" 拼音 Ab绿 ")).isEqualTo("pinyinablv");
        // Camel form capitalises each syllable and each word start and keeps digits, so "get
        // My拼音a1" gives GetMyPinYinA1.
        assertThat(PinyinUtils.getCamelPinyin("get My拼音a1")).isEqualTo("GetMyPinYinA1");
        assertThat(PinyinUtils.getCodecPinyin("get My拼音a1")).isEqualTo("get_my_pin_yin_a1");
        // Only Chinese characters give initials; the Latin "a" is dropped, so "拼a音之" gives "pyz".
        assertThat(PinyinUtils.getInitialChar("拼a音之")).isEqualTo("pyz");
        // Input that is only blank comes back unchanged, not as an empty string.
        assertThat(PinyinUtils.getLowerPinyin(" ")).isEqualTo(" ");
        assertThat(PinyinUtils.getInitialChar(null)).isNull();
    }

    @Test
    void text() {
        Map<String, String> map = Map.of("a", "x${b}", "b", "y");
        // "${a}" expands to "x${b}", whose own placeholder is then replaced, giving "xy"; the
        // unknown ${c} and the unclosed "${b" stay as written.
        assertThat(TextUtils.replace("${a}-${b}-${c}-${b", map)).isEqualTo("xy-y-${c}-${b");
        // With custom delimiters, "${b}" is plain text and is not replaced.
        assertThat(TextUtils.replace("{{", "}}", "{{a}}{{b}}${b}", map)).isEqualTo("xyy${b}");
        assertThat(TextUtils.replace("${a}", Map.of())).isEqualTo("${a}");
        // 值引用自身的键时不再展开，原样留下
        assertThat(TextUtils.replace("${a}", Map.of("a", "x${a}"))).isEqualTo("x${a}");
        assertThat(TextUtils.replace(null, map)).isNull();
    }

    @Data
    public static class U implements UserToken {
        private String name;
        private Long id;
    }

    @Data
    public static class V {
        private String name;
        private Long id;
    }

    @Test
    void token() {
        U u = new U();
        u.setName("n");
        u.setId(7L);
        TokenUtils.setTokenInfo("t", u);
        assertThat(TokenUtils.getHttpToken()).isEqualTo("t");
        assertThat(TokenUtils.<U>getUserToken()).isSameAs(u);
        V v = TokenUtils.getUserToken(V.class);
        // The V is filled by property name from the stored U, so name "n" and id 7 give "n7".
        assertThat(v.getName() + v.getId()).isEqualTo("n7");
        // After remove, all three getters give null.
        TokenUtils.remove();
        assertThat(TokenUtils.getHttpToken()).isNull();
        assertThat(TokenUtils.<U>getUserToken()).isNull();
        assertThat(TokenUtils.getUserToken(V.class)).isNull();
    }

    /**
     * The components are named getId and getPid, so the generated accessors have those names and
     * the record implements TreeNode with no body.
     */
    record N(Long getId, Long getPid) implements TreeNode {
    }

    @Test
    void tree() {
        List<N> nodes = List.of(new N(1L, 0L), new N(2L, 1L), new N(3L, 2L), new N(4L, 0L), new N(5L, 4L),
                new N(6L, 1L), new N(1001L, 1000L));
        // Direct children come first, then each child's descendants in turn: [1,4], then under 1
        // [2,6,3], then under 4 [5].
        assertThat(TreeUtils.children(nodes, 0L)).containsExactly(1L, 4L, 2L, 6L, 3L, 5L);
        // Results for 2 ([3]) and for 1 ([2,6,3]) are merged with duplicates removed, keeping
        // first appearances: 3,2,6.
        assertThat(TreeUtils.children(nodes, List.of(2L, 1L))).containsExactly(3L, 2L, 6L);
        // 1000 is outside the default Long cache, so this passes only if ids are compared with
        // equals and not by reference.
        assertThat(TreeUtils.children(nodes, Long.valueOf(1000))).containsExactly(1001L);
        assertThat(TreeUtils.children(nodes, 3L)).isEmpty();
    }

    @Test
    void base64() {
        assertThat(Base64.encode("hello")).isEqualTo("aGVsbG8=");
        assertThat(Base64.decode(Base64.encode("中文 abc"))).isEqualTo("中文 abc");
        assertThat(Base64.decode("5Lit")).isEqualTo("中");
        // The byte -1 checks that signed bytes survive the round trip.
        assertThat(Base64.decodeToBytes(Base64.encodeToString(new byte[]{0, -1}))).containsExactly(0, -1);
        assertThatThrownBy(() -> Base64.decode("a\nb")).isInstanceOf(IllegalArgumentException.class);
    }
}
