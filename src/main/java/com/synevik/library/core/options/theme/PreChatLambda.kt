/*
 * Copies the preChatTheme section of a design HCTheme onto a legacy HCPreChatTheme.Builder. Text
 * and message colors go through ContextExt.resolveColor with the mapper's context. The continue
 * button selector and the input field background drawable are passed as they are.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.utils.extensions.ContextExt

internal class PreChatLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCPreChatTheme.Builder) -> Unit {
    override fun invoke(builder: HCPreChatTheme.Builder) {
        val themeToApply = theme.preChatTheme
        builder.setButtonContinueBackgroundSelector(
            themeToApply.buttonContinueBackgroundSelector,
        )
        builder.setInputFieldTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.inputFieldTextColor),
        )
        builder.setInputFieldTextHintColor(
            ContextExt.resolveColor(mapper.context, themeToApply.inputFieldTextHintColor),
        )
        builder.setInputFieldBackgroundDrawableRes(
            themeToApply.inputFieldBackgroundDrawableRes,
        )
        // The background color is the only optional field here. When it is null, the setter is
        // skipped and the builder keeps its earlier value.
        themeToApply.backgroundColor?.let {
            builder.setBackgroundColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        builder.setMessageBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageBackgroundColor),
        )
        builder.setMessageTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageTextColor),
        )
    }
}
