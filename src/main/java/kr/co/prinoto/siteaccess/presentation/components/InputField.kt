/*
 * A reusable labeled text input that stacks a caption above a full-width outlined text field with
 * rounded corners and custom border colors. Two previews show it empty and filled. The caller owns
 * the text: the field shows only `value` and reports each edit through `onValueChange`.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.Neutral20
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.Neutral90
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

/**
 * Because the field is controlled, typed text appears only if `onValueChange` updates the state
 * passed back as `value`. The `modifier` sizes the outer Column, not the text field itself.
 */
@Composable
fun InputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    enabled: Boolean = true,
    readOnly: Boolean = false
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 4dp bottom padding is the only spacing between the label and the field.
        Text(
            modifier = Modifier.padding(
                bottom = 4.dp,
            ),
            text = label,
            color = Neutral60,
            style = SectionTitle
        )

        // `fillMaxWidth` makes the field span the Column's width, which the caller sets. The
        // placeholder shows only while `value` is empty. Only the border and disabled text colors
        // are overridden; the rest keep Material defaults.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled ,
            readOnly = readOnly,
            placeholder = { Text(text = placeholder, color = Neutral60) },
            modifier = Modifier.fillMaxWidth(),

            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Neutral20,
                // 포커스 시 테두리색
                focusedBorderColor = BrandDiscoveryBlue,

                // 비포커스 상태 테두리색
                unfocusedBorderColor = Neutral90,

                // 비활성 상태 테두리
                disabledBorderColor = Neutral90
            )
        )
    }
}


@Preview(showBackground = true)
@Composable
fun InputFieldPreview() {
    HHISecurityTheme {

            // An empty `value` makes the placeholder visible in this preview.
            InputField(
                label = "User subject",
                value = "",
                onValueChange = {},
                placeholder = "A combinable starting point for user behavior flows.",

                )

    }
}

@Preview(showBackground = true)
@Composable
fun InputFieldFilledPreview() {
    HHISecurityTheme {
        // With `enabled` false, the field uses `Neutral20` for its text and `Neutral90` for its
        // border.
        InputField(
            label = "User subject",
            value = "Sample User",
            onValueChange = {},
            readOnly = true,
            enabled = false,
            placeholder = "A combinable starting point for user behavior flows.",
        )
    }

}
