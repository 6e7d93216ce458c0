// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: the completions offered for
// one position of the input, in the order they were suggested.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = Collections.unmodifiableList(new ArrayList<>(suggestions));
    }

    public static Suggestions empty() {
        return new Suggestions(List.of());
    }

    /**
     * In suggestion order; Brigadier's list is sorted ignoring case.
     */
    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    /** Stand-in helper: the suggestion texts only. */
    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        for (Suggestion s : suggestions) {
            texts.add(s.getText());
        }
        return texts;
    }
}
