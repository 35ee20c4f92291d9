/*
 * The page index is loaded from GuidePageStore for the totem type and written back in m_7861_.
 * Every render rebuilds the sheets from the current progression and window height, then clamps the
 * page to the new count, so buttons can move the index freely. Headings and blank gap lines are
 * tracked by object identity and handed to GuidePagination along with the wrapped lines.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.progression.GuideContent;
import dev.obrorio.totems.progression.GuidePagination;
import dev.obrorio.totems.registry.ModItems;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Paged guide for a totem: a cover page showing the totem's item, followed by
 * the guide text wrapped and packed into sheets.
 */
public final class TotemGuideScreen extends Screen {
    /**
     * Page 0 is the cover, and page n above 0 shows sheets[n - 1].
     */
    private int page;
    private Button previous;

    /**
     * Empty until the first render fills it, then rebuilt on every frame.
     */
    private List<List<FormattedCharSequence>> sheets = List.of();
    private Button next;

    public TotemGuideScreen(TotemType type) {
        super(Component.m_237113_(GuideContent.name(type)));
        this.type = type;
        page = GuidePageStore.page(type);
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_7861_() {
        // Saving the page lets the next screen for this type start on it.
        GuidePageStore.remember(type, page);
        super.m_7861_();
    }

    private final TotemType type;

    @Override
    protected void m_7856_() {
        // Previous stops at 0, but next increments without a bound. Render clamps page and clears
        // next.f_93623_ on the last page.
        previous = m_142416_(Button.m_253074_(
                        Component.m_237113_("<"), b -> page = Math.max(0, page - 1))
                        .m_252987_(f_96543_ / 2 - 95, f_96544_ - 28, 35, 20)
                        .m_253136_());
        next = m_142416_(Button.m_253074_(
                        Component.m_237113_(">"), b -> page++)
                        .m_252987_(f_96543_ / 2 + 60, f_96544_ - 28, 35, 20)
                        .m_253136_());
    }

    /** Bolds heading lines, runs each heading into the following line and highlights the title line. */
    private Component styled(String source) {
        MutableComponent result = Component.m_237119_();
        var lines = source.split("\n", -1);
        boolean afterHeading = false;
        for (int i = 0; i < lines.length; i++) {
            // A line ending in ':' is joined to the next line by a space instead of a newline, so
            // "Usage:" followed by "Right click" becomes "Usage: Right click".
            if (i > 0) result.m_130946_(afterHeading ? " " : "\n");
            String line = lines[i];
            afterHeading = line.endsWith(":");
            Component part = Component.m_237113_(line);
            if (line.endsWith(":")) part = part.m_6881_().m_130940_(
                    net.minecraft.ChatFormatting.BOLD);
            // The line equal to the totem's name also takes the totem's color from GuideContent.
            if (line.equals(GuideContent.name(type)))
                    part = part.m_6881_().m_130948_(net.minecraft.network.chat.Style.f_131099_
                            .m_131136_(true).m_178520_(GuideContent.color(type)));
            result.m_7220_(part);
        }
        return result;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Each line is 11 pixels tall and about 102 pixels go to the frame, with at least 5 lines
        // per sheet; a height of 300 gives (300 - 102) / 11 = 18.
        int linesPerSheet = Math.max(5, (f_96544_ - 102) / 11);
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Identity sets mark the exact sequence objects, so equal-looking text elsewhere is not
        // taken for a heading or a gap.
        java.util.Set<FormattedCharSequence> headings =
                java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.Set<FormattedCharSequence> blankLines =
                java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (String page : GuideContent.pages(type, ProgressionClientState.get(type))) {
            // Each blank-line-separated block is styled, wrapped to 210 pixels and followed by one
            // gap line.
            for (String block : page.strip().split("\n\n")) {
                var wrapped = f_96547_.m_92923_(styled(block), 210);
                // A block counts as a heading when its first source line ends in ':', and only its
                // first wrapped line is marked for GuidePagination.
                boolean heading = !wrapped.isEmpty()
                        && block.lines().findFirst().orElse("").endsWith(":");
                if (heading) headings.add(wrapped.get(0));
                lines.addAll(wrapped);
                FormattedCharSequence gap = FormattedCharSequence.f_13691_;
                lines.add(gap);
                blankLines.add(gap);
            }
        }
        sheets = GuidePagination.pack(lines, linesPerSheet,
                blankLines::contains, headings::contains);
        // The extra 1 counts the cover.
        int pages = sheets.size() + 1;
        // The clamp runs every frame because the sheet count changes with window height and
        // progression.
        page = GuidePageMemory.clamp(page, pages);

        int left = f_96543_ / 2 - 115;
        int color = GuideContent.color(type);
        g.m_280509_(left, 20, left + 230, f_96544_ - 38, 0xFFEEE5CE);
        g.m_280653_(f_96547_, Component.m_237113_(GuideContent.name(type))
                .m_130940_(net.minecraft.ChatFormatting.BOLD), f_96543_ / 2, 28, color);

        // The cover draws a frame in the totem color, a dark inner panel, the item scaled by four
        // and a title line below.
        if (page == 0) {
            g.m_280509_(left + 10, 45, left + 220, f_96544_ - 50, 0xFF000000 | color);
            g.m_280509_(left + 14, 49, left + 216, f_96544_ - 54, 0xFF181B24);
            var item = switch (type) {
                case WATER -> ModItems.WATER;
                case FIRE -> ModItems.FIRE;
                case AIR -> ModItems.AIR;
                case EARTH -> ModItems.EARTH;
                case SPIRIT -> ModItems.SPIRIT;
                case DEATH -> ModItems.DEATH;
            };
            g.m_280168_().m_85836_();
            // Shifting back 32 pixels, half of the 16-pixel item scaled by 4, centers the item.
            g.m_280168_().m_252880_(f_96543_ / 2f - 32, (f_96544_ - 40) / 2f - 32, 0);
            g.m_280168_().m_85841_(4, 4, 4);
            g.m_280480_(new net.minecraft.world.item.ItemStack(item.get()), 0, 0);
            g.m_280168_().m_85849_();
            g.m_280653_(f_96547_, Component.m_237113_("A Guide to " + GuideContent.name(type))
                    .m_130940_(net.minecraft.ChatFormatting.BOLD), f_96543_ / 2, f_96544_ - 73, 0xFFE5CE);
        } else {
            // After the clamp, page - 1 is a valid sheet index here.
            var body = sheets.get(page - 1);
            for (int i = 0; i < body.size(); i++)
                g.m_280649_(f_96547_, body.get(i), left + 10, 50 + i * 11, 0x353024, false);
        }

        // The buttons are active only when there is a page in that direction; the counter shows
        // the page as 1-based, out of a total that includes the cover.
        previous.f_93623_ = page > 0;
        next.f_93623_ = page < pages - 1;
        g.m_280137_(f_96547_, (page + 1) + " / " + pages, f_96543_ / 2, f_96544_ - 24, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
