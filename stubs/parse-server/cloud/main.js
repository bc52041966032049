// Stands in for the maker's cloud code, written from the app's calls: VerifyReceipt hands out the
// download of a free pack; there is no store here to check a paid receipt with, so a paid product
// is refused with error 141, which the app answers with "restore your purchases".

Parse.Cloud.define('VerifyReceipt', async (request) => {
  const productID = request.params.productID;
  if (!productID || !productID.includes('free.')) {
    throw new Parse.Error(141, 'The receipt for ' + productID + ' could not be verified');
  }
  const download = await new Parse.Query('DownloadPackAndroid')
    .equalTo('productIDGoogle', productID)
    .first({ useMasterKey: true });
  if (!download) {
    throw new Parse.Error(141, 'No download for ' + productID);
  }
  return { downloadPack: download.get('downloadPack') };
});

Parse.Cloud.define('UpdateLimitedTime', async () => {
  return { success: true };
});
